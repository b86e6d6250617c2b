/*
 * No payload beyond the sender; posting it is the whole message.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

public class PauseGameEvent extends BaseEvent {
    public PauseGameEvent(Object sender) {
        super(sender);
    }
}
