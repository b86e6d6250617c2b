package com.solvavex.solitaire.navigation;

import com.solvavex.solitaire.navigation.NavDef.Event;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Transition queue could be just an Android Fragment, or it could be a set of dialogs, that link the Fragment to
 * its parent as it closes it and so on following a chain backwards.
 *
 */
public class TransitionQueue {
    Queue<Event> queue;

    public TransitionQueue(final Event ... q) {
        // FIFO queue. ConcurrentLinkedQueue rejects null events, peek returns null when empty and
        // remove throws NoSuchElementException.
        queue = new ConcurrentLinkedQueue<Event>();
        for(Event a : q)
            queue.add(a);
    }

    public Queue<Event> getQueue() {
        return queue;
    }
    
    public Event peek() {
        return queue.peek();
    }
    
    public Event remove() {
    	return queue.remove();
    }

    @Override
    public String toString() {
        return queue != null ? queue.toString() : "empty queue";
    }

	/**
	 * size() walks the whole ConcurrentLinkedQueue, so its cost grows with the queue length.
	 */
	public int size() {
		return queue.size();
	}

	public void add(Event game) {
		queue.add(game);
	}

	public void add(Event[] sequence) {
		for(Event e : sequence)
			queue.add(e);
	}

	public boolean contains(Event event) {
		return queue.contains(event);
	}
}
