/*
 * Holds one suit's foundation stack, built from the ace by single cards, with its suit chosen from
 * the index given at construction (0 hearts, 1 spades, 2 diamonds, 3 clubs). canAddCards gates
 * addCards, which throws on an invalid unforced add, and takeCards hands back only the current top
 * card. saveState fills another foundation with this stack's cards for board snapshots.
 */
package com.solvavex.solitaire.game.board;

import com.solvavex.android.util.GameException;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.Game;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.enums.Suit;

@SuppressWarnings("unused")
public class Foundation extends CardContainer {

    private int foundationIndex;
    private Suit suit;
    private CardSet cardSet;

    public Foundation(int foundationIndex) {

        this.foundationIndex = foundationIndex;
        cardSet = new CardSet();

        switch (foundationIndex) {
            case 0:
                suit = Suit.HEARTS;
                break;
            case 1:
                suit = Suit.SPADES;
                break;
            case 2:
                suit = Suit.DIAMONDS;
                break;
            case 3:
                suit = Suit.CLUBS;
                break;
        }

        // The inherited lock is set here, and setLocked below ignores every change, so a
        // foundation stays locked.
        locked = true;
    }

    /**
     * Gives the target the cards from CardSet.withClonedCards and points each at the target.
     */
    public void saveState(Foundation foundation) {
        foundation.cardSet = CardSet.withClonedCards(cardSet);

        for (Card card : foundation.cardSet) {
            card.setCardContainer(foundation);
        }
    }

    public int getFoundationIndex() {
        return foundationIndex;
    }

    public Suit getSuit() {
        return suit;
    }

    public boolean isEmpty() {
        return cardSet.isEmpty();
    }

    @Override
    public void setLocked(boolean locked) {
        //Foundations stay locked during the game
    }

    @Override
    public Card peekTopCard() {
        return cardSet.getLast();
    }

    @Override
    public CardSet getAllCards() {
        return cardSet;
    }

    /**
     * Accepts exactly one card of this suit: an ace on an empty stack, otherwise a card whose
     * value passes isNext against the top card's value. The isNext call is made on the incoming
     * card here, while CardPile makes it on its top card.
     */
    @Override
    public boolean canAddCards(CardSet cards) {
        boolean result = false;

        if (cards.hasSingleCard()) {
            Card card = cards.single();

            if (card == null) {
                AnalyticsHelper.logCrashlyticsException(new GameException("Cardset contains null reference"));
            } else if (card.getSuit() == suit) {
                if (cardSet.isEmpty()) {
                    result = card.getValue() == CardValue.ACE;
                } else {
                    Card topCard = cardSet.getLast();
                    result = card.getValue().isNext(topCard.getValue());
                }
            }

        }

        return result;
    }

    @Override
    public void addCards(CardSet cards) {
        addCards(cards, false);
    }

    @Override
    public void addCards(CardSet cards, boolean force) {
        // Here an invalid unforced add throws, so nothing is added.
        if (!force && !canAddCards(cards)) {
            GameException ex = new GameException("Invalid cards "+Game.debugShuffleValue, cards, "added to foundation", toString());
            throw ex;
        }

        Card card = cards.single();
        card.setCardContainer(this);
        cardSet.add(card);
        broadcastCardAdded(card);
    }

    @Override
    public Card takeTopCard() {
        Card card = cardSet.removeLast();
        broadcastCardRemoved(card);
        return card;
    }

    @Override
    public CardSet takeCards(CardSet cards) {
        // The first card is compared by reference with the top card; a mismatch returns null
        // rather than an empty set.
        return cards.getFirst() != peekTopCard() ? null : CardSet.withCard(takeTopCard());
    }

    public boolean isComplete() {
        // A king on top is taken as a finished suit.
        return !cardSet.isEmpty() && cardSet.getLast().getValue() == CardValue.KING;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("Foundation ").append(suit).append(foundationIndex).append(": ");
        for (Card card : cardSet) {
            result.append(card.toString()).append(" ");
        }
        return result.toString();
    }
}
