/*
 * WorkingDeck reads its sender as the receiving container, and its card.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.game.cards.Card;

public class CardAddedEvent extends CardEvent {
    public CardAddedEvent(Object sender, Card card) {
        super(sender, card);
    }
}
