/*
 * Posted by Card.setVisible on the card's own bus, with the card as both sender and subject.
 */
package com.solvavex.solitaire.game.events;

import com.solvavex.solitaire.game.cards.Card;

public class CardStateChangedEvent extends CardEvent{
    public CardStateChangedEvent(Object sender, Card card) {
        super(sender, card);
    }


}
