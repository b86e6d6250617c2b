/*
 * Carries a public boolean, lock, alongside the sender; receivers read it directly.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

public class LockBoardEvent extends BaseEvent {
    public boolean lock;

    public LockBoardEvent(Object sender, boolean lock) {
        super(sender);
        this.lock = lock;
    }
}
