/*
 * Base for node handlers; onEvent returns true when it has handled the head event of the queue.
 */
package com.solvavex.solitaire.navigation.event;

import com.solvavex.solitaire.navigation.NavManager;
import com.solvavex.solitaire.navigation.TransitionQueue;

public abstract class EventHandler {
    public abstract boolean onEvent(TransitionQueue top, NavManager navManagaer);
}
