/*
 * Event carrying only the sender given to its constructor, with no payload.
 */
package com.solvavex.solitaire.worldtour.event;

import com.solvavex.solitaire.events.BaseEvent;

public class CacheEvent extends BaseEvent {

	public CacheEvent(Object sender) {
		super(sender);
	}
}
