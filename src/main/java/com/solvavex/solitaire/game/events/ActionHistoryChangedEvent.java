/*
 * Event with no data beyond its sender; the type alone is the message.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

public class ActionHistoryChangedEvent extends BaseEvent {

    public ActionHistoryChangedEvent(Object sender) {
        super(sender);
    }
}
