/*
 * WorkingDeck handles it and compares its sender against its face-up container.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

public class ContainerEmptyEvent extends BaseEvent {
    public ContainerEmptyEvent(Object sender) {
        super(sender);
    }
}
