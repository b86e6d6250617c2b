package com.solvavex.solitaire.events;

/**
 * Posted when the sender becomes visible or hidden to the user.
 */
public class VisibilityChangedEvent extends BaseEvent
{
	boolean visible;

	public VisibilityChangedEvent(Object sender, boolean visible) {
		super(sender);
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}
}
