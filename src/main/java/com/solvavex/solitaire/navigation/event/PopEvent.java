/*
 * Stack bus message carrying what a pop took off: either the removed queue or a new one-event
 * queue.
 */
package com.solvavex.solitaire.navigation.event;

import com.solvavex.solitaire.events.BaseEvent;
import com.solvavex.solitaire.navigation.TransitionQueue;

public class PopEvent extends BaseEvent {

    private TransitionQueue queue;

    public TransitionQueue getQueue() {
        return queue;
    }

    public PopEvent(Object sender, TransitionQueue queue) {
        super(sender);
        this.queue = queue;
    }

}
