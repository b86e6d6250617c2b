/*
 * Event carrying an array of parameters; LayeredMapController fills it with slice cache keys
 * through the chainable setParams.
 */
package com.solvavex.solitaire.worldtour.event;

import com.solvavex.solitaire.events.BaseEvent;

public class StartPrefetch extends BaseEvent {

	/**
	 * Null until setParams is called.
	 */
	Object[] params;
	public StartPrefetch(Object sender) {
		super(sender);
	}
	public StartPrefetch setParams(Object ... params) {
		this.params = params;
		return this;
	}
	public Object[] getParams() {
		return params; 
	}
}
