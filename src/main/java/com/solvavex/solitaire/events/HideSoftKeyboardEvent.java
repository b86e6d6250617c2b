/*
 * Asks for the soft keyboard to be hidden; it carries only the sender.
 */
package com.solvavex.solitaire.events;

public class HideSoftKeyboardEvent extends BaseEvent
{

	public HideSoftKeyboardEvent(Object sender) {
		super(sender);
	}

}
