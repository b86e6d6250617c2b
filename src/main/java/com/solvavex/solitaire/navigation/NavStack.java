/*
 * Keeps transition queues in a list used as a stack, with the end of the list as the top. When the
 * list is empty, peek returns a fixed root queue. Pop removes only the head event of a top queue
 * that holds several events, and the whole queue otherwise. Push always announces the change on
 * its own bus, and pop does so when observe is true.
 */
package com.solvavex.solitaire.navigation;

import com.solvavex.solitaire.navigation.NavDef.Event;
import com.solvavex.solitaire.navigation.event.PopEvent;
import com.solvavex.solitaire.navigation.event.PushEvent;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.utils.Logger;

public class NavStack {
	
	/**
	 * The last element is the top. The field is package-private, so same-package code can reach it
	 * without going through the notifications.
	 */
	List<TransitionQueue> mNodeStack = new ArrayList<TransitionQueue>();
	private Bus stackBus = new Bus();
	
	/**
	 * Never stored in the list, so pop on an empty stack returns null even though peek returns
	 * this root.
	 */
	final TransitionQueue root = new TransitionQueue(Event.root);
	
	public TransitionQueue peek() {
		return getStack().isEmpty()? root : getStack().get(getStack().size()-1);
	}
	
	public TransitionQueue pop() {
		return pop(true);
	}
	
	/**
	 * Returns the top queue itself, not the removed event. With a top of [a, b], a is taken out,
	 * the returned queue now holds [b], and the PopEvent carries a new queue [a]. With [a], the
	 * whole entry is removed and carried.
	 */
	public TransitionQueue pop(boolean observe) {
		TransitionQueue element;

		if (getStack().isEmpty()) {
			element = null;
		} else {
			element = peek();
			if(element != null && element.size() <= 1) {
				TransitionQueue removed = getStack().remove(getStack().size()-1);
				if(observe)
					stackBus.post(new PopEvent(this, removed));
			} else if(element != null) {
				Event e = element.remove();
				if(observe)
					stackBus.post(new PopEvent(this, new TransitionQueue(e)));
			} else {
				Logger.e("empty queue !");
			}
		}
		return element;
	}
	
	public void push(TransitionQueue queue) {
		Logger.d(" queue "+ queue);
		// Inserting at index size appends, so the pushed queue becomes the top.
		getStack().add(getStack().size(), (queue));
		stackBus.post(new PushEvent(this, queue));
	}

	private List<TransitionQueue> getStack() {
		return mNodeStack;
	}
	
	public Bus getBus() {
		return stackBus;
	}

	/**
	 * @return true if stack is empty
	 */
	public boolean isEmpty() {
		return mNodeStack.isEmpty(); 
	}

	@Override
	public String toString() {
		return mNodeStack.toString();
	}

	/**
	 * Posts no event; callers such as init must refresh the display themselves.
	 */
	public void clear() {
		mNodeStack.clear();
	}

	/**
	 * Searches every queue in the list but not the root queue.
	 */
	public boolean contains(Event event) {
		for(TransitionQueue t : mNodeStack)
			if(t.contains(event))
				return true;

		return false;
	}
}
