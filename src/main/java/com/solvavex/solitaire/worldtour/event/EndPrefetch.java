/*
 * Event with no payload beyond the sender given to its constructor.
 */
package com.solvavex.solitaire.worldtour.event;

import com.solvavex.solitaire.events.BaseEvent;

public class EndPrefetch extends BaseEvent {

	public EndPrefetch(Object sender) {
		super(sender);
	}
}
