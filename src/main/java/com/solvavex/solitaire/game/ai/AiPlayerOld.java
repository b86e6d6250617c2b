/*
 * Overrides the AI's move search with a fixed priority and no memory between turns: pile to
 * foundation, then pile to pile, then deck to foundation, then deck to pile, taking the first move
 * found. Each search fills the inherited current action with setActionParams and charges
 * think-time through markTime, so the play loop, pacing and forfeit handling stay those of
 * AiPlayer. The deck searches turn the working deck while looking, so a failed deck-to-foundation
 * pass and the deck-to-pile pass after it may each cycle the whole deck.
 */
package com.solvavex.solitaire.game.ai;

import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.board.Foundation;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.enums.CardValue;

public class AiPlayerOld extends AiPlayer {

    private static final int MIN_GIVEUP_TIME = 20000;
    private static final int MAX_GIVEUP_TIME = 40000;

    public AiPlayerOld(SolitaireBoard gameBoard, int level) {
        super(gameBoard, level);
    }

    @Override
    protected boolean findMove() {
        // Short-circuit order sets the priority; every search scans from the beginning each turn.
        return findPileToFoundationMove()
                || findPileToPileMove()
                || findDeckToFoundationMove()
                || findDeckToPileMove();
    }

    /**
     * Checks each non-empty pile's top card against every foundation, paying a CARDCHECK per pile
     * and per foundation tried.
     */
    private boolean findPileToFoundationMove() {
        for (CardPile origin : getGameBoard().getPiles()) {
            markTime(AiPlayTiming.TimedAction.CARDCHECK);
            CardSet card = CardSet.withCard(origin.peekTopCard());
            if (!origin.isEmpty()) {
                for (Foundation foundation : getGameBoard().getFoundations()) {
                    markTime(AiPlayTiming.TimedAction.CARDCHECK);
                    if (foundation.canAddCards(card)) {
                        markTime(AiPlayTiming.TimedAction.FOUNDATION);
                        setActionParams(origin, foundation, card);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Turns the deck until a playable card shows or the starting top card returns, compared by
     * reference. The check comes after the turn, so an empty deck returns false after one turn and
     * a full cycle leaves the deck as it began.
     */
    private boolean findDeckToFoundationMove() {
        CardSet initialTopCard = getGameBoard().getWorkingDeck().getTopVisibleCard();
        while (true) {
            CardSet card = getGameBoard().getWorkingDeck().getTopVisibleCard();
            if (card.single() != null) {
                markTime(AiPlayTiming.TimedAction.CARDCHECK);
                for (Foundation foundation : getGameBoard().getFoundations()) {
                    markTime(AiPlayTiming.TimedAction.CARDCHECK);
                    if (foundation.canAddCards(card)) {
                        markTime(AiPlayTiming.TimedAction.FOUNDATION);
                        setActionParams(getGameBoard().getWorkingDeck().getFaceUpContainer(), foundation, card);
                        return true;
                    }
                }
            }
            getGameBoard().getWorkingDeck().turnCard(false);
            markTime(AiPlayTiming.TimedAction.FLIP);
            if (getGameBoard().getWorkingDeck().getTopVisibleCard().single() == initialTopCard.single()) {
                return false;
            }
        }
    }

    /**
     * Private, so it does not override AiPlayer's cursor-based search; each pair i<j is tried once
     * in each direction, always starting from the first pair.
     */
    private boolean findPileToPileMove() {
        for (int i = 0; i < getGameBoard().getPiles().size() - 1; i++) {
            CardPile origin = getGameBoard().getPiles().get(i);
            for (int j = i + 1; j < getGameBoard().getPiles().size(); j++) {
                CardPile target = getGameBoard().getPiles().get(j);
                if (!origin.isEmpty() && target.canAddCards(origin.getFaceUpCards())) {
                    // Unlike the base search, a CARDCHECK is charged only when the move fits, and
                    // a found move costs one PILE instead of two.
                    markTime(AiPlayTiming.TimedAction.CARDCHECK);
                    // Skips moving a king-led run from a pile with no face-down cards onto an
                    // empty pile, which only swaps empty piles.
                    boolean canAdd = !(target.isEmpty() && origin.getFaceDownCards().isEmpty()
                            && origin.getFaceUpCards().getFirst().getValue() == CardValue.KING);
                    if (canAdd) {
                        markTime(AiPlayTiming.TimedAction.PILE);
                        setActionParams(origin, target, origin.getFaceUpCards());
                        return true;
                    }
                }
                if (!target.isEmpty() && origin.canAddCards(target.getFaceUpCards())) {
                    markTime(AiPlayTiming.TimedAction.CARDCHECK);
                    boolean canAdd = !(origin.isEmpty() && target.getFaceDownCards().isEmpty()
                            && target.getFaceUpCards().getFirst().getValue() == CardValue.KING);
                    if (canAdd) {
                        markTime(AiPlayTiming.TimedAction.PILE);
                        setActionParams(target, origin, target.getFaceUpCards());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same turning loop as the foundation search, placing the visible card on the first pile that
     * accepts it.
     */
    private boolean findDeckToPileMove() {
        CardSet initialTopCard = getGameBoard().getWorkingDeck().getTopVisibleCard();
        while (true) {
            CardSet card = getGameBoard().getWorkingDeck().getTopVisibleCard();
            if (card.single() != null) {
                markTime(AiPlayTiming.TimedAction.CARDCHECK);
                for (CardPile pile : getGameBoard().getPiles()) {
                    markTime(AiPlayTiming.TimedAction.CARDCHECK);
                    if (pile.canAddCards(card)) {
                        markTime(AiPlayTiming.TimedAction.PILE);
                        setActionParams(getGameBoard().getWorkingDeck().getFaceUpContainer(), pile, card);
                        return true;
                    }
                }
            }
            getGameBoard().getWorkingDeck().turnCard(false);
            markTime(AiPlayTiming.TimedAction.FLIP);
            if (getGameBoard().getWorkingDeck().getTopVisibleCard().single() == initialTopCard.single()) {
                return false;
            }
        }
    }

}
