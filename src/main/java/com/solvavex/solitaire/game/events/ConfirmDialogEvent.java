/*
 * Event carrying one of five Action choices, fixed in the constructor and read through getAction.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

public class ConfirmDialogEvent extends BaseEvent {

    private Action action;

    public Action getAction() {
        return action;
    }

    public ConfirmDialogEvent(Object sender, Action action) {
        super(sender);

        this.action = action;
    }

    public enum Action {none, store, start_timer, show_score, forfeit}
}
