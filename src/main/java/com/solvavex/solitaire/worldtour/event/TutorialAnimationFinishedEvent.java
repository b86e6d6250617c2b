/*
 * Event carrying a single finished flag, which the constructor sets through the setter and which
 * can still be changed afterwards.
 */
package com.solvavex.solitaire.worldtour.event;

import com.solvavex.solitaire.events.BaseEvent;

public class TutorialAnimationFinishedEvent extends BaseEvent {

	private boolean isFinished;

	public boolean isFinished() {
		return isFinished;
	}

	public void setFinished(boolean isFinished) {
		this.isFinished = isFinished;
	}

	public TutorialAnimationFinishedEvent(Object sender, boolean isFinished) {
		super(sender);
		setFinished(isFinished);
	}
}
