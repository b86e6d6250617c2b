/*
 * Keeps a board's stock as a face-down pile and a face-up pile, and moves cards between them only
 * by handing PlayerAction objects to the SolitaireBoard. It listens on both piles' buses to set
 * each arriving card's visibility, and posts a DeckEmptyEvent on the global bus when everything is
 * gone. turnCard flips one card. When nothing is face-down it falls back to reset, which returns
 * the face-up pile, counts a pass and posts the new count.
 */
package com.solvavex.solitaire.game.board;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.game.BasicContainer;
import com.solvavex.solitaire.game.PlayerAction;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.events.CardAddedEvent;
import com.solvavex.solitaire.game.events.ContainerEmptyEvent;
import com.solvavex.solitaire.game.events.DeckEmptyEvent;
import com.solvavex.solitaire.game.events.DeckResetEvent;
import com.squareup.otto.Subscribe;

import net.zenvevik.android.utils.Logger;

public class WorkingDeck {

    private BasicContainer faceUpContainer;
    private BasicContainer faceDownContainer;
    private int passes;

    /**
     * Counts cards in transit between the piles. While it is non-zero isEmpty() is false, so an
     * empty notice that arrives mid-move does not end the deck.
     */
    private int transitionCards = 0;
    private SolitaireBoard gameBoard;

    /**
     * Clones the source deck's cards rather than sharing them, so the copy can change without
     * touching the source's Card objects.
     */
    public WorkingDeck(WorkingDeck deck, SolitaireBoard board) {
        faceUpContainer = new BasicContainer(CardSet.withClonedCards(deck.getFaceUpContainer().getAllCards()));
        faceDownContainer = new BasicContainer(CardSet.withClonedCards(deck.getFaceDownContainer().getAllCards()));

        faceDownContainer.getEventBus().register(this);
        faceUpContainer.getEventBus().register(this);

        gameBoard = board;

        passes = deck.getPasses();
    }

    public WorkingDeck(CardSet cards, SolitaireBoard board) {
        faceUpContainer = new BasicContainer();
        faceDownContainer = new BasicContainer();

        // Registration follows this call, so this deck handles none of its events and the initial
        // cards keep the visibility they arrived with.
        faceDownContainer.addCards(cards);

        faceDownContainer.getEventBus().register(this);
        faceUpContainer.getEventBus().register(this);

        gameBoard = board;
        passes = 0;
    }

    public BasicContainer getFaceUpContainer() {
        return faceUpContainer;
    }

    public BasicContainer getFaceDownContainer() {
        return faceDownContainer;
    }


    @Subscribe
    public void onCardAdded(CardAddedEvent e) {
        // Cards arriving face-down are hidden and cards arriving face-up are shown; events from
        // any other sender are ignored.
        if (e.sender == faceDownContainer) {
            e.card.setVisible(false);
        } else if (e.sender == faceUpContainer) {
            e.card.setVisible(true);
        }
    }


    @Subscribe
    public void onContainerEmpty(ContainerEmptyEvent e) {
        // Only the face-up pile emptying can end the deck, and only when isEmpty() also holds.
        if (e.sender == faceUpContainer && isEmpty()) {
            GlobalEventBus.get().post(new DeckEmptyEvent(this));
        }
    }


    public int getPasses() {
        return passes;
    }

    public boolean reset() {
        boolean result = false;

        if (!faceUpContainer.getAllCards().isEmpty()) {
            // Set before takeAll so the deck does not look empty while its cards are between
            // piles.
            transitionCards = faceUpContainer.getAllCards().size();
            CardSet cards = faceUpContainer.takeAll();
            PlayerAction action = PlayerAction.getReset(faceDownContainer, faceUpContainer, cards);
            action.setOriginContainer(faceUpContainer);
            action.setCards(cards);
            action.setTargetContainer(faceDownContainer);

            gameBoard.performAction(action);
            // Must follow performAction, so that the reversal acts on the cards just moved
            // face-down.
            faceDownContainer.getAllCards().reverse();
            faceDownContainer.invalidateContainer();

            passes++;
            transitionCards = 0;
            GlobalEventBus.get().post(new DeckResetEvent(this, passes));
            result = true;
        }

        return result;
    }

    /**
     * Returns true whenever a card was taken, even a null one. An empty face-down pile runs
     * reset() instead and returns false whatever reset() returned.
     */
    public boolean turnCard(boolean animated) {

        boolean result = false;

        if (faceDownContainer.getAllCards().isEmpty()) {
            reset();
        } else {
            transitionCards = 1;
            Card card = faceDownContainer.takeTopCard();
            if (card != null) {
                PlayerAction action = PlayerAction.getFlip(faceDownContainer,
                        faceUpContainer, card);

                if (animated) {
                    // The face-up pile stays locked during the animation, and the callback passed
                    // to the board unlocks it.
                    faceUpContainer.setLocked(true);
                    Logger.d("Adding action " + action);
                    gameBoard.performActionAnimated(action, new Runnable() {
                        @Override
                        public void run() {
                            faceUpContainer.setLocked(false);
                        }
                    });

                } else {
                    gameBoard.performAction(action);
                }

            }

            transitionCards = 0;
            result = true;
        }

        return result;
    }

    public CardSet getTopVisibleCard() {
        return CardSet.withCard(faceUpContainer.peekTopCard());
    }


    public boolean isEmpty() {
        return faceDownContainer.getAllCards().isEmpty() &&
                faceUpContainer.getAllCards().isEmpty()
                && transitionCards == 0;
    }
}
