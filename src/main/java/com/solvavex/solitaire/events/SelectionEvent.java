package com.solvavex.solitaire.events;

/**
 * Posted when the selection of friends changes (sent by a friend list), or when
 * the "select all" mode is switched (sent by the invite screen).
 */
public class SelectionEvent extends BaseEvent
{
	boolean enabled;

	public SelectionEvent(Object sender) {
		super(sender);
	}

	public SelectionEvent(Object sender, boolean enabled) {
		super(sender);
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
