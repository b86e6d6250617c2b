/*
 * Holds one suggestion for the player: the kind of hint, the cards it concerns, the pile they
 * would go to, and whether it should glow. The constructor sets every field once, and the class
 * only reads them after that.
 */
package com.solvavex.solitaire.game;

import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.cards.CardSet;

public class Hint {
    public enum HintType { MAGIC, MAGNET, MOVE, DECK, NEW_GAME }

    private HintType hintType;
    private CardSet cardSet;
    private CardPile targetContainer;
    private boolean glow;

    public Hint(HintType hintType, CardSet cardSet, CardPile targetContainer, boolean glow) {
        this.hintType = hintType;
        this.cardSet = cardSet;
        this.targetContainer = targetContainer;
        this.glow = glow;
    }

    public HintType getHintType() {
        return hintType;
    }

    public CardSet getCardSet() {
        return cardSet;
    }

    public CardPile getTargetContainer() {
        return targetContainer;
    }

    public boolean isGlow() {
        return glow;
    }
}
