/*
 * A plain card pile backed by one CardSet that takes cards only through direct addCards calls and
 * reports every card added or removed on the container's event bus. canAddCards always refuses,
 * and addCards never reads the forced flag. After an action, onActionPerformed announces an empty
 * pile before returning the base result.
 */
package com.solvavex.solitaire.game;

import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;

public class BasicContainer extends CardContainer {

    public BasicContainer() {

    }

    private CardSet cardSet = new CardSet();

    public BasicContainer(CardSet cardSet) {
        addCards(cardSet);
    }

    @Override
    public Card peekTopCard() {
        return (cardSet.getLast());
    }

    @Override
    public CardSet getAllCards() {
        return cardSet;
    }

    @Override
    public boolean canAddCards(CardSet cards) {
        return false;
    }

    @Override
    public void addCards(CardSet cards) {
        addCards(cards, true);
    }

    /**
     * Each card is pointed at this container and announced before the whole set is appended, so
     * listeners receive the event while the card is not yet in the set.
     */
    @Override
    public void addCards(CardSet cards, boolean forced) {
        for (Card card : cards) {
            card.setCardContainer(this);
            broadcastCardAdded(card);
        }
        cardSet.addAll(cards);

    }

    @Override
    public Card takeTopCard() {
        Card card = cardSet.getLast();
        cardSet.remove(card);
        broadcastCardRemoved(card);
        return card;
    }

    @Override
    public CardSet takeCards(CardSet cards) {
        CardSet removedSet = new CardSet();
        for (Card card : cards) {
            broadcastCardRemoved(card);
            removedSet.add(card);
        }
        cardSet.removeAll(removedSet);
        return removedSet;
    }

    public CardSet takeAll() {
        CardSet newSet = new CardSet();
        for (Card c : cardSet) {
            broadcastCardRemoved(c);
            newSet.add(c);
        }
        cardSet.clear();
        return newSet;
    }

    private void checkEmpty() {
        if (cardSet.isEmpty()) {
            broadcastContainerEmpty();
        }
    }

    @Override
    public int onActionPerformed() {
        checkEmpty();
        return super.onActionPerformed();
    }
}
