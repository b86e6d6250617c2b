/*
 * Chooses a hint for the local player's board in a solitaire game played against opponent boards,
 * and decides when to suggest the magic power. getHint tries hint types in a fixed priority:
 * magnet (only when asked for), then a card move, then the deck, then magic, then a new game, and
 * takes the first check that succeeds. The checks only read the board. shouldIndicateMagic keeps
 * one piece of state, the play time of its last positive answer, to space its suggestions apart.
 * The board is captured once in the constructor, so the helper keeps using the board object the
 * game returned then.
 */
package com.solvavex.solitaire.game.helpers;

import android.util.Pair;

import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.solitaire.game.Game;
import com.solvavex.solitaire.game.Hint;
import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.enums.CardValue;

import java.util.concurrent.TimeUnit;

public class HintHelper {
    private Game game;
    private SolitaireBoard playerBoard;

    /**
     * Configured integers read through get() on every check: the minimum point lead the best
     * opponent needs, and the cooldown in seconds between magic suggestions.
     */
    IntegerDimension HINT_MAGIC_MIN_SCORE_DIFFERENCE = new IntegerDimension(DimensionId.game_hint, DimensionDef.IntegerKey.minScoreDifference);
    IntegerDimension HINT_MAGIC_MIN_SECONDS_APPART = new IntegerDimension(DimensionId.game_hint, DimensionDef.IntegerKey.cooldownSeconds);

    /**
     * Play time in the same milliseconds as game.getPlayDuration() at the last positive
     * shouldIndicateMagic; starting at 0 means even the first suggestion must wait past the
     * cooldown.
     */
    private long lastHintMs = 0;

    public HintHelper(Game game) {
        this.game = game;
        this.playerBoard = game.getPlayerBoard();
    }

    /**
     * Checks whether the player trails the best opponent far enough, and long enough
     * after the previous indication, to suggest magic.
     *
     * @return true if magic should be indicated
     */
    public boolean shouldIndicateMagic() {
        // Example: opponent 30 points, player 22, minimum 5 gives a lead of 8, which passes; with
        // a 60 s cooldown the play time must also exceed lastHintMs by more than 60000 ms.
        boolean shouldIndicate = game.getHighestScoringOpponentBoard().getGameResult().getTotalPoints() - playerBoard.getTotalPoints() >= HINT_MAGIC_MIN_SCORE_DIFFERENCE.get() &&
                game.getPlayDuration() - lastHintMs > TimeUnit.SECONDS.toMillis(HINT_MAGIC_MIN_SECONDS_APPART.get());

        // Recording only on success means a refused check does not restart the cooldown.
        if (shouldIndicate)
            lastHintMs = game.getPlayDuration();

        return shouldIndicate;
    }

    /**
     * MAGNET, MOVE and MAGIC hints are built with true as the last argument, DECK and NEW_GAME
     * with false; only MOVE carries the cards and the target pile, the others pass nulls.
     */
    public Hint getHint(boolean preferMagnetHint) {
        Hint hint;
        if (preferMagnetHint && magnetHint()) {
            hint = new Hint(Hint.HintType.MAGNET, null, null, true);
        } else {
            Pair<CardSet, CardPile> moveHint = moveHint();
            if (moveHint != null) {
                hint = new Hint(Hint.HintType.MOVE, moveHint.first, moveHint.second, true);
            } else if (deckHint()) {
                hint = new Hint(Hint.HintType.DECK, null, null, false);
            } else if (magicHint()) {
                hint = new Hint(Hint.HintType.MAGIC, null, null, true);
            } else {
                hint = new Hint(Hint.HintType.NEW_GAME, null, null, false);
            }
        }

        return hint;
    }

    /**
     * True as soon as any pile still has a face-down card; false when no pile has one, including a
     * board with no piles.
     */
    private boolean magicHint() {
        boolean hiddenCard;

        //any pile with face down cards left
        for (CardPile p : playerBoard.getPiles()) {
            if (p.getFaceDownCards().size() > 0) {
                hiddenCard = true;
                return hiddenCard;
            }
        }

        hiddenCard = false;
        return hiddenCard;

    }

    private boolean deckHint() {
        boolean deckHint = false;

        //get all cards from deck
        CardSet cardsFromDeck = new CardSet(playerBoard.getWorkingDeck().getFaceUpContainer().getAllCards());
        cardsFromDeck.addAll(playerBoard.getWorkingDeck().getFaceDownContainer().getAllCards());

        //check all single cards moves
        for (Card c : cardsFromDeck) {
            CardSet cards = CardSet.withCard(c);
            if (playerBoard.findFittingContainer(cards) != null) {
                deckHint = true;
                return deckHint;
            }
        }
        return deckHint;
    }

    private boolean magnetHint() {
        boolean magnetHint = false;

        // With the magnet already active no magnet hint is given; otherwise each pile's top
        // face-up card, then the top face-up deck card, is checked for a foundation it fits.
        if (!playerBoard.isMagnetActive()) {
            //check plays
            for (CardPile p : playerBoard.getPiles()) {
                if (!p.getFaceUpCards().isEmpty() && playerBoard.findFittingFoundation(CardSet.withCard(p.peekTopCard())) != null) {
                    magnetHint = true;
                    return magnetHint;
                }
            }
            //check deck
            if (playerBoard.getWorkingDeck().getFaceUpContainer().peekTopCard() != null) {
                CardSet card = CardSet.withCard(playerBoard.getWorkingDeck().getFaceUpContainer().peekTopCard());
                if (playerBoard.findFittingFoundation(card) != null) {
                    magnetHint = true;
                    return magnetHint;
                }
            }
        }
        return magnetHint;
    }

    private Pair<CardSet, CardPile> moveHint() {
        Pair<CardSet, CardPile> pair = null;
        //to go through all plays && check for moves
        for (int pile = 0; pile < playerBoard.getPiles().size() - 1; pile++) {
            CardPile playerPile = playerBoard.getPiles().get(pile);
            for (int other = pile + 1; other < playerBoard.getPiles().size(); other++) {
                CardPile otherPile = playerBoard.getPiles().get(other);
                // A pile's whole face-up run is offered to the other pile. The inner check skips
                // moving a king-led run with no face-down cards beneath it onto an empty pile,
                // since that move changes nothing; by short-circuiting, getFirst is reached only
                // when the target is empty and no face-down cards remain.
                if (!playerPile.isLocked() && !otherPile.isLocked() && !playerPile.isEmpty() && otherPile.canAddCards(playerPile.getFaceUpCards()))
                    if (!otherPile.isEmpty() || !playerPile.getFaceDownCards().isEmpty() || playerPile.getFaceUpCards().getFirst().getValue() != CardValue.KING)
                        return new Pair(playerPile.getFaceUpCards(), otherPile);
                // Reverse direction: the other pile's whole face-up run onto this pile, under the
                // same king rule.
                if (!otherPile.isEmpty() && playerPile.canAddCards(otherPile.getFaceUpCards())) {
                    if (!playerPile.isEmpty() || !otherPile.getFaceDownCards().isEmpty() || otherPile.getFaceUpCards().getFirst().getValue() != CardValue.KING) {
                        pair = new Pair(otherPile.getFaceUpCards(), playerPile);
                        return pair;
                    }
                }
            }
        }
        //get top deck card
        if (playerBoard.getWorkingDeck().getFaceUpContainer().peekTopCard() != null) {
            CardSet deckCard = CardSet.withCard(playerBoard.getWorkingDeck().getFaceUpContainer().peekTopCard());
            for (int p = 0; p < playerBoard.getPiles().size(); p++) {
                CardPile playerPile = playerBoard.getPiles().get(p);
                if (playerPile.canAddCards(deckCard))
                    return new Pair(deckCard, playerPile);
            }
        }
        return pair;
    }


}
