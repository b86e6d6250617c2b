/*
 * Posted by WorkingDeck after each reset, with passes holding the count including that reset.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;

public class DeckResetEvent extends BaseEvent {

    public int passes;

    public DeckResetEvent(Object sender, int passes) {
        super(sender);
        this.passes = passes;
    }
}
