/*
 * Stack bus message carrying the queue just appended as the top; NavManager refreshes the display
 * when it arrives.
 */
package com.solvavex.solitaire.navigation.event;

import com.solvavex.solitaire.events.BaseEvent;
import com.solvavex.solitaire.navigation.TransitionQueue;

public class PushEvent extends BaseEvent {

    private TransitionQueue queue;

    public TransitionQueue getQueue() {
        return queue;
    }

    public PushEvent(Object sender, TransitionQueue queue) {
        super(sender);
        this.queue = queue;
    }

}
