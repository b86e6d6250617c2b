package com.solvavex.solitaire.navigation;

import com.solvavex.solitaire.navigation.NavDef.Event;
import com.solvavex.solitaire.navigation.event.EventHandler;
import com.solvavex.solitaire.navigation.event.EventValidator;
import com.solvavex.solitaire.navigation.event.TourneyEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation Nodes are the main data structure that the app uses to determine which Android Fragment to display.
 * A node holds its current TransitionQueue and the adjacent TransitionQueues it can lead to.
 *
 */
public class Node {
    TransitionQueue currentQueue;
    List<TransitionQueue> adjacent = new ArrayList<TransitionQueue>();
	/**
	 * By default every node handles tourney and app events until a handler is set with
	 * addEventHandler.
	 */
	private EventHandler eventHandler = new TourneyEventHandler();

    /**
     * By default every node may be shown.
     */
    private EventValidator eventValidator = new EventValidator() {
        @Override
        public boolean valid(NavManager navManagaer) {
            return true;
        }
    };

    public Node(Event[] current, Event[][] adj) {
        currentQueue = new TransitionQueue(current);
        // A null adj gives a node with no adjacent queues.
        if(adj != null)
            for(Event[] a : adj)
                adjacent.add(new TransitionQueue(a));
    }
    
    public boolean canGoBack() {
    	return true;
    }


    /**
     * Only the first event of each adjacent queue is compared. Every adjacent queue must be
     * non-empty, because equals is called on its head.
     */
    public boolean adjacent(Event e) {
        for(TransitionQueue a : adjacent)
            if(a.peek().equals(e))
                return true;
        return false;
    }

    @Override
    public String toString() {
        return currentQueue.toString() + " -> " + adjacent.toString();
    }

    //
    // Event Handler
    //

    /**
     * Specify the event handler that handles navigation events for this node.
     * @param eventHandler
     * @return this node
     */
    public Node addEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
        return this;
    }

    public EventHandler getEventHandler() {
        return eventHandler;
    }

    /**
     * Specify the validator that decides whether this node may be shown.
     * @param eventValidator
     * @return this node
     */
    public Node addValidator(EventValidator eventValidator) {
        this.eventValidator = eventValidator;
        return this;
    }

    public EventValidator getEventValidator() {
        return eventValidator;
    }

	public boolean onEvent(TransitionQueue event, NavManager navManagaer) {
		// With no handler the event counts as unhandled, so NavManager pushes or pops it itself.
		return getEventHandler() == null? false : getEventHandler().onEvent(event, navManagaer);
	}

	public boolean isValid(NavManager navManagaer) {
		// A node without a validator counts as valid.
		return getEventValidator() == null || getEventValidator().valid(navManagaer);
	}


	public String getName() {
        // Returns an empty string when currentQueue is null. currentQueue must not be empty, since
        // peek() would return null.
        return currentQueue != null && currentQueue.peek().name() != null? currentQueue.peek().name() : "";
	}
}
