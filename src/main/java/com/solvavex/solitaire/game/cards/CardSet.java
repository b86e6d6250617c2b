/*
 * Ordered list of cards built on LinkedList. Its factories either share or copy Card objects, and
 * it adds helpers for single-card sets and lock flags. Its first and last accessors return null on
 * an empty list instead of throwing. When the DEBUG field is true, every add overload checks
 * afterwards whether the same card reference appears twice and throws GameException if so.
 */
package com.solvavex.solitaire.game.cards;

import com.solvavex.android.util.GameException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CardSet extends LinkedList<Card> {

    /**
     * Off by default, and held per instance rather than static, so it must be set on each set that
     * should be checked.
     */
    boolean DEBUG = false;

    public CardSet() {
    }

    public CardSet(Collection<? extends Card> collection) {
        super(collection);
    }

    /**
     * Makes a new Card per entry in list order, copying suit, value, lock and visibility.
     * Container and view links are not copied, and each copy gets its own new bus.
     */
    public static CardSet withClonedCards(List<Card>... cardLists) {
        CardSet result = new CardSet();

        for (List<Card> cards : cardLists) {
            for (Card c : cards) {
                Card cardCopy = new Card(c.getSuit(), c.getValue());
                cardCopy.setLocked(c.isLocked());
                cardCopy.setVisible(c.isVisible());
                result.add(cardCopy);
            }
        }

        return result;
    }

    /**
     * Shares the given Card objects, so a card present in two of the lists appears twice in the
     * result.
     */
    public static CardSet withCards(List<Card>... cardLists) {
        CardSet result = new CardSet();

        for (List<Card> cards : cardLists) {
            result.addAll(cards);
        }

        return result;
    }

    public static CardSet withCard(Card card) {
        CardSet result = new CardSet();
        result.add(card);
        return result;
    }


    /**
     * Throws GameException unless the set holds exactly one entry; with zero or with two or more
     * cards, nothing is returned.
     */
    public Card single() {
        if (!hasSingleCard()) {
            throw new GameException("Invalid count in set ", size());
        }

        return getFirst();
    }

    public boolean hasSingleCard() {
        return size() == 1;
    }

    public boolean hasLockedCards() {

        boolean hasLockedCards = false;

        // Stops at the first locked card, and an empty set gives false.
        for (Card c : this) {
            if (c.isLocked()) {
                hasLockedCards = true;
                break;
            }
        }

        return hasLockedCards;
    }

    public void setCardsLocked(boolean locked) {
        for (Card c : this) {
            c.setLocked(locked);
        }
    }


    @Override
    public Card getLast() {
        return isEmpty() ? null : super.getLast();
    }

    @Override
    public Card getFirst() {
        return isEmpty() ? null : super.getFirst();
    }

    public void reverse() {
        Collections.reverse(this);
    }

    /**
     * A repeated reference always collapses in the HashSet, so the HashSet comes out smaller than
     * the list.
     */
    public boolean hasDuplicateRefs() {
        Set<Card> cardSet = new HashSet<Card>();
        cardSet.addAll(this);

        return cardSet.size() != size();
    }

    public boolean add(Card object) {
        // The check runs after the add, so when it throws, the offending card is already in the
        // list.
        boolean result = super.add(object);
        if (DEBUG && hasDuplicateRefs()) {
            throw new GameException("Duplicate cards in cardSet " + this);
        }
        return result;
    }

    public void add(int location, Card object) {
        super.add(location, object);
        if (DEBUG && hasDuplicateRefs()) {
            throw new GameException("Duplicate cards in cardSet " + this);
        }
    }


    public boolean addAll(Collection<? extends Card> collection) {
        boolean result = super.addAll(collection);
        if (DEBUG && hasDuplicateRefs()) {
            throw new GameException("Duplicate cards in cardSet " + this);
        }
        return result;
    }


    public boolean addAll(int location, Collection<? extends Card> collection) {
        boolean result = super.addAll(location, collection);
        if (DEBUG && hasDuplicateRefs()) {
            throw new GameException("Duplicate cards in cardSet " + this);
        }
        return result;
    }


    public void addFirst(Card object) {
        super.addFirst(object);

        if (DEBUG && hasDuplicateRefs()) {
            throw new GameException("Duplicate cards in cardSet " + this);
        }
    }


    public void addLast(Card object) {
        super.addLast(object);
        if (DEBUG && hasDuplicateRefs()) {
            throw new GameException("Duplicate cards in cardSet " + this);
        }
    }


}
