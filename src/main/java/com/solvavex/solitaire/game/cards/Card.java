/*
 * Represents one playing card by suit and value, with a visibility flag, a lock flag, links to its
 * container and view, and its own Otto bus. Changing visibility posts a CardStateChangedEvent on
 * that bus so listeners can react.
 */
package com.solvavex.solitaire.game.cards;

import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.enums.Suit;
import com.solvavex.solitaire.game.events.CardStateChangedEvent;
import com.solvavex.solitaire.ui.views.PlayingCardView;
import com.squareup.otto.Bus;

public class Card {
    private CardValue value;
    private Suit suit;
    private boolean visible = true;
    private boolean locked = false;

    private CardContainer cardContainer;
    private PlayingCardView cardView;

    private Bus eventBus;

    /**
     * Leaves suit, value and the event bus null.
     */
    public Card() {
    }

    public Card(Suit suit, CardValue value) {
        this.suit = suit;
        this.value = value;
        eventBus = new Bus();
    }

    public Suit getSuit() {
        return suit;
    }

    public CardValue getValue() {
        return value;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Posts on every call, even when the flag is unchanged, with the card as both sender and
     * subject.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        eventBus.post(new CardStateChangedEvent(this, this));
    }

    public CardContainer getCardContainer() {
        return cardContainer;
    }

    public void setCardContainer(CardContainer cardContainer) {
        this.cardContainer = cardContainer;
    }

    public PlayingCardView getCardView() {
        return cardView;
    }

    public void setCardView(PlayingCardView cardView) {
        this.cardView = cardView;
    }

    public Bus getEventBus() {
        return eventBus;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Two cards are equal when suit and value match, whatever their visibility, lock, container or
     * view; non-Card objects fall back to reference equality.
     */
    @Override
    public boolean equals(Object o) {
        boolean result;
        if (o instanceof Card) {
            Card other = (Card) o;
            result = suit == other.suit && value == other.value;
        } else {
            result = super.equals(o);
        }

        return result;
    }

    @Override
    public String toString() {
        // Gives the value's text followed by the suit symbol from Suit.toString().
        return "" + value.toString() + suit.toString();
    }

}
