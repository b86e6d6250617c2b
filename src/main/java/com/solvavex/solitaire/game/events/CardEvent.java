/*
 * Base for events about one card, which is exposed through a public mutable field alongside the
 * sender.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;
import com.solvavex.solitaire.game.cards.Card;

public abstract class CardEvent extends BaseEvent {

    public Card card;

    protected CardEvent(Object sender, Card card) {
        super(sender);
        this.card = card;
    }
}
