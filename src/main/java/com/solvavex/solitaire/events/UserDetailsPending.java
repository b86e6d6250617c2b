/*
 * Tells listeners whether pending user details are finished, using a flag fixed at construction.
 */
package com.solvavex.solitaire.events;

public class UserDetailsPending extends BaseEvent
{
    boolean finished = false;

    public UserDetailsPending(Object sender, boolean finished) {
        super(sender);

        this.finished = finished;
    }

    public boolean isFinished() {
        return this.finished;
    }
}
