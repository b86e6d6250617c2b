/*
 * Event telling listeners whether map slices are loading, with a scroll direction and a string
 * resource for the message to show. LayeredMapController posts it with a direction when a chunk
 * starts loading, and with false from unlockScroll.
 */
package com.solvavex.solitaire.worldtour.event;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.events.BaseEvent;

public class LoadingMapSlicesEvent extends BaseEvent {

	boolean loading = true;
	/**
	 * Stays 0 when built with the boolean constructor.
	 */
	int direction;
	/**
	 * Default message, kept unless the three-argument constructor supplies another.
	 */
	int messageResId = R.string.com_facebook_loading;
	
	public LoadingMapSlicesEvent(Object sender, int direction) {
		super(sender);
		this.direction = direction;
	}
	
	public LoadingMapSlicesEvent(Object sender, int direction, int messageResId) {
		super(sender);
		this.direction = direction;
		this.messageResId = messageResId;
	}
	
	public LoadingMapSlicesEvent(Object sender, boolean loading) {
		super(sender);
		this.loading = loading;
	}
	
	public int getDirection() {
		return direction;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public int getMessageId() {
		return messageResId;
	}
}
