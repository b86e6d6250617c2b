package com.solvavex.solitaire.events;

/**
 * Base class of all events.
 * General functionality with regards to sender is implemented here.
 */
public abstract class BaseEvent
{
	/**
	 * The object that posted this event.
	 */
	public final transient Object sender;
	
	/**
	 * sender is stored as given; null is not rejected and it never changes.
	 */
	public BaseEvent(Object sender) {
		this.sender = sender;
	}

}
