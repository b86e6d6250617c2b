/*
 * Carries a transition queue on the global event bus. No constructor leaves the queue null: a
 * missing queue becomes an empty one.
 */
package com.solvavex.solitaire.navigation.event;

import com.solvavex.solitaire.events.BaseEvent;
import com.solvavex.solitaire.navigation.NavDef;
import com.solvavex.solitaire.navigation.TransitionQueue;

public class NavEvent extends BaseEvent {

    TransitionQueue transitionQueue = new TransitionQueue();

    public NavEvent(Object sender) {
        super(sender);
    }

    public NavEvent(Object sender, TransitionQueue transitionQueue) {
        super(sender);
        this.transitionQueue = transitionQueue == null? new TransitionQueue() : transitionQueue;
    }

    public NavEvent(Object sender, NavDef.Event ... objCurrent) {
        super(sender);
        this.transitionQueue = new TransitionQueue(objCurrent);
    }

    /**
     * Appends events at the tail, for example to add the loop flow after a tourney result flow.
     */
    public void add(NavDef.Event ... a) {
        transitionQueue.add(a);
    }

    public TransitionQueue getQueue() {
        return transitionQueue;
    }
}
