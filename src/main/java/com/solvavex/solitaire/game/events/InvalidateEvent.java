/*
 * Carries only its sender; the type alone is the signal.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

public class InvalidateEvent extends BaseEvent {

    public InvalidateEvent(Object sender) {
        super(sender);
    }
}
