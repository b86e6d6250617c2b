/*
 * Carries only its sender; receivers act on the type alone.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

public class ObviousMovesEvent extends BaseEvent {
    public ObviousMovesEvent(Object sender) {
        super(sender);
    }
}
