/*
 * Event with no payload beyond the sender given to its constructor.
 */
package com.solvavex.solitaire.worldtour.event;

import com.solvavex.solitaire.events.BaseEvent;

public class UserIdAvailable extends BaseEvent {

	public UserIdAvailable(Object sender) {
		super(sender);
	}
}
