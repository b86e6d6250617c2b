/*
 * Event carrying a set of cards, held in a package-private field with no accessor.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.events.BaseEvent;
import com.solvavex.solitaire.game.cards.CardSet;

public class CardMovedEvent extends BaseEvent {

    CardSet cardSet;

    public CardMovedEvent(Object sender, CardSet card) {
        super(sender);
        cardSet = card;
    }
}
