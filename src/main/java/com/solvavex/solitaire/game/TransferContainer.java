/*
 * Wraps a fixed CardSet as a CardContainer that can only be read. getAllCards returns that set,
 * canAddCards is always false, and every add, take or peek throws UnsupportedOperationException.
 */
package com.solvavex.solitaire.game;

import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;

public class TransferContainer extends CardContainer {
    private CardSet cards;


    public TransferContainer(CardSet cards) {
        this.cards = cards;
        // The container has no event bus and is locked from the start; the setLocked override
        // ignores changes, so it stays locked.
        eventBus = null;
        locked = true;
    }

    @Override
    public Card peekTopCard() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CardSet getAllCards() {
        return cards;
    }

    @Override
    public boolean canAddCards(CardSet otherCards) {
        return false;
    }

    @Override
    public void addCards(CardSet cards) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setLocked(boolean locked) {
        //can't change container lock
    }

    @Override
    public void addCards(CardSet cards, boolean risky) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Card takeTopCard() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CardSet takeCards(CardSet cards) {
        throw new UnsupportedOperationException();
    }
}
