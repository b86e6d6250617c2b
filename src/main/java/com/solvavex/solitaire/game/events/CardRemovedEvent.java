/*
 * Card event adding nothing to CardEvent; only its type differs from CardAddedEvent.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.game.cards.Card;

public class CardRemovedEvent extends CardEvent {
    public CardRemovedEvent(Object sender, Card card) {
        super(sender, card);
    }
}
