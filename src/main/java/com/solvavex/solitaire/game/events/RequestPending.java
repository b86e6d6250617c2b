/*
 * Reports a request's progress with two flags: finished, and successful, which stays false unless
 * the three-argument constructor sets it.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

public class RequestPending extends BaseEvent {

    boolean finished = false;
    boolean successful = false;

    /**
     * Leaves successful false, so a finished request built here reads as unsuccessful.
     */
    public RequestPending(Object sender, boolean finished) {
        super(sender);
        this.finished = finished;
    }

    public RequestPending(Object sender, boolean finished, boolean requestSuccessful) {
        super(sender);
        this.finished = finished;
        successful = requestSuccessful;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
