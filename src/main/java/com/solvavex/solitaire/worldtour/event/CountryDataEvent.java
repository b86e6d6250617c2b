/*
 * Event pairing its sender with a WorldTourMock; the constructor stores the mock, and setMock can
 * replace it afterwards.
 */
package com.solvavex.solitaire.worldtour.event;

import com.solvavex.solitaire.events.BaseEvent;
import com.solvavex.solitaire.worldtour.model.WorldTourMock;

public class CountryDataEvent extends BaseEvent {

	WorldTourMock mock;
	
	public WorldTourMock getMock() {
		return mock;
	}

	public void setMock(WorldTourMock mock) {
		this.mock = mock;
	}

	public CountryDataEvent(Object sender, WorldTourMock mock) {
		super(sender);
		this.mock = mock;
	}
}
