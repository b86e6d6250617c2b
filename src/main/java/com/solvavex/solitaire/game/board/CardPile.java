/*
 * Models one tableau column as two ordered card sets, face-down below face-up, with the last
 * element of each set as its top card. Cards enter through addFaceDown while dealing and through
 * addCards during play. Each of these sets the card's container to this pile and broadcasts it;
 * the take methods broadcast each removed card. After a move, onActionPerformed turns the top
 * face-down card if no face-up card is left, and returns a code that onUndoAction later uses to
 * turn it back.
 */
package com.solvavex.solitaire.game.board;

import com.solvavex.android.util.GameException;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.enums.CardValue;

import java.util.Arrays;

@SuppressWarnings("unused")
public class CardPile extends CardContainer {
    /**
     * Returned by onActionPerformed and checked by onUndoAction to mark that a face-down card was
     * turned.
     */
    private static final int RESULT_CARD_TURNED = 1;

    private int pileIndex;
    private CardSet faceDownCards;
    private CardSet faceUpCards;

    /**
     * Rebuilds a pile from existing sets, as when copying board state; cards are pointed at this
     * pile but no add events are broadcast.
     */
    public CardPile(int pileIndex, CardSet cardsFaceDown, CardSet cardsFaceUp) {
        this.pileIndex = pileIndex;
        faceDownCards = cardsFaceDown;
        for (Card card : faceDownCards) {
            card.setCardContainer(this);
        }
        faceUpCards = cardsFaceUp;
        for (Card card : faceUpCards) {
            card.setCardContainer(this);
        }
    }

    public CardPile(int pileIndex) {
        this.pileIndex = pileIndex;
        faceDownCards = new CardSet();
        faceUpCards = new CardSet();
    }

    public int getPileIndex() {
        return pileIndex;
    }

    public CardSet getFaceDownCards() {
        return faceDownCards;
    }

    public CardSet getFaceUpCards() {
        return faceUpCards;
    }

    public void addFaceDown(Card... cards) {
        for (Card card : cards) {
            card.setCardContainer(this);
            broadcastCardAdded(card);
        }

        faceDownCards.addAll(Arrays.asList(cards));
    }

    public boolean isEmpty() {
        return faceDownCards.isEmpty() && faceUpCards.isEmpty();
    }

    /**
     * Cards are taken from the top of the face-down set and each is inserted at the front of the
     * face-up set, which keeps their order: face-down [A, B, C] with face-up [X] ends as face-up
     * [A, B, C, X].
     */
    public void turnAll() {
        while (!faceDownCards.isEmpty()) {
            Card card = faceDownCards.removeLast();
            card.setVisible(true);
            faceUpCards.addFirst(card);
        }
        faceDownCards.clear();
    }

    /**
     * Turns a card only when no face-up card is left, so a pile that shows cards is unchanged;
     * returns whether a card was turned.
     */
    public boolean turnTop() {
        if (faceUpCards.isEmpty() && !faceDownCards.isEmpty()) {
            Card card = faceDownCards.removeLast();
            card.setVisible(true);
            faceUpCards.addFirst(card);
            return true;
        }

        return false;
    }


    // CardContainer functions
    @Override
    public CardSet getAllCards() {
        return CardSet.withCards(faceDownCards, faceUpCards);
    }

    @Override
    public Card peekTopCard() {
        return faceUpCards.isEmpty() ? null : faceUpCards.getLast();
    }

    /**
     * Only the first card of the moved set is checked. A pile with no cards at all, face-down
     * included, takes only a king. Otherwise the card must pass isNext against the top face-up
     * card and have the other color; with no top face-up card the result stays false.
     */
    @Override
    public boolean canAddCards(CardSet cards) {
        boolean result = false;
        Card card = cards.getFirst();

        if (card != null) {
            if (isEmpty()) {
                result = card.getValue() == CardValue.KING;
            } else {
                Card topCard = faceUpCards.getLast();
                if (topCard != null) {
                    result = topCard.getValue().isNext(card.getValue())
                            && card.getSuit().getColor() != topCard.getSuit().getColor();
                }
            }
        }

        return result;
    }

    @Override
    public void addCards(CardSet cards) {
        addCards(cards, false);
    }

    /**
     * An invalid unforced add is only logged, and the cards are still appended to the face-up set.
     */
    @Override
    public void addCards(CardSet cards, boolean force) {
        if (!force && !canAddCards(cards)) {
            GameException ex = new GameException("Invalid cards", cards, "added to pile", toString());
            AnalyticsHelper.logCrashlyticsException(ex);
        }

        for (Card card : cards) {
            card.setCardContainer(this);
            broadcastCardAdded(card);
        }

        faceUpCards.addAll(cards);
    }

    @Override
    public Card takeTopCard() {
        Card card = faceUpCards.removeLast();
        broadcastCardRemoved(card);
        return card;
    }

    /**
     * Takes every face-up card from the given first card to the end, whatever else the given set
     * holds: face-up [9, 8, 7] with first card 8 yields [8, 7]. A first card that is not face-up
     * yields an empty set.
     */
    @Override
    public CardSet takeCards(CardSet cards) {
        int fromIndex = faceUpCards.indexOf(cards.getFirst());
        CardSet result;
        if (fromIndex == -1) {
            result = new CardSet();
        } else {
            result = new CardSet();
            for (int i = fromIndex; i < faceUpCards.size(); i++) {
                Card card = faceUpCards.get(i);
                result.add(card);
                broadcastCardRemoved(card);
            }

            faceUpCards.removeAll(result);
        }

        return result;
    }

    @Override
    public int onActionPerformed() {
        if (turnTop()) {
            return RESULT_CARD_TURNED;
        }

        return super.onActionPerformed();
    }

    /**
     * The turned card was added at the front of an empty face-up set, so removing the first
     * face-up card puts it back on top of the face-down set; failures are logged, not thrown.
     */
    @Override
    public void onUndoAction(int actionResult) {
        if (actionResult == RESULT_CARD_TURNED) {
            try {
                Card card = faceUpCards.removeFirst();
                card.setVisible(false);
                faceDownCards.addLast(card);
            } catch (Exception e) {
                AnalyticsHelper.logCrashlyticsException(e);
            }
        }
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();

        for (Card card : faceDownCards) {
            builder.append("d:").append(card.toString()).append(" ");
        }

        for (Card card : faceUpCards) {
            builder.append("u:").append(card.toString()).append(" ");
        }

        return builder.toString();
    }
}
