/*
 * Signals a change to the sound setting; it carries only the sender.
 */
package com.solvavex.solitaire.events;

public class SoundChangedEvent extends BaseEvent
{
	public SoundChangedEvent(Object sender) {
		super(sender);
	}
}
