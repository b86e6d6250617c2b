package com.solvavex.solitaire.ui.gameboard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.enums.CardValue;
import com.solvavex.solitaire.game.ftue.FtueEntity;
import com.solvavex.solitaire.ui.RunningApp;
import com.solvavex.solitaire.ui.views.CardPileLayout;
import com.solvavex.solitaire.ui.views.PlayingCardView;
import com.solvavex.solitaire.ui.views.ftue.BubbleMessageView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowChoreographer;

/**
 * A user at the running app's board: touches go through the activity as a finger's do (so the board's touch locks
 * and the first-time explanation bubbles see them), and cards are picked by what the rules let them do.
 */
public class BoardUser {
    public final RunningApp app;

    public BoardUser(RunningApp app) {
        this.app = app;
    }

    /** Frames are drawn as the looper's time passes, so animations take the time they are given. */
    public static void framesFollowTheLooper() {
        ShadowChoreographer.setPaused(true);
    }

    /** A returning user's play from the main menu: past the free magic offer and the tourney tree, to the board. */
    public static BoardUser atTheFirstRound() {
        return atTheFirstRound(RunningApp.returning());
    }

    public static BoardUser atTheFirstRound(RunningApp app) {
        app.play().run(5000);
        assertTrue(app.activity.getSupportFragmentManager().findFragmentById(R.id.gameContainer) instanceof GameFragment);
        return new BoardUser(app);
    }

    public Fragment modal() {
        return app.modal();
    }

    public Fragment dialog() {
        return app.activity.getSupportFragmentManager().findFragmentById(R.id.dialogContainer);
    }

    public View shown(int id) {
        View view = app.view(id);
        assertNotNull("no view on screen with id " + app.activity.getResources().getResourceEntryName(id), view);
        return view;
    }

    /** A tap near the top of the view (where a card shows under the cards above it), and 300 ms. */
    public BoardUser tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + (view instanceof PlayingCardView ? 2 : view.getHeight() / 2f);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        app.run(300);
        return this;
    }

    /** Taps the button; when the tap only brought up the button's first-time explanation, taps it again. */
    public BoardUser press(int id) {
        clearBubbles();
        tap(shown(id));
        if (bubble()) {
            clearBubbles();
            tap(shown(id));
        }
        return this;
    }

    /** Touches a quiet part of the board until no explanation bubble is left; a timed bubble is first given its time. */
    public BoardUser clearBubbles() {
        for (int i = 0; i < 6 && bubble(); i++) {
            FtueEntity entity = ((BubbleMessageView) app.view(R.id.rlBubbleContainer)).getEntity();
            pause(Math.max(0, entity.getStartTime() + entity.getDuration() + 1 - System.currentTimeMillis()));
            tap(shown(R.id.txtPlayerName));
        }
        return this;
    }

    private boolean bubble() {
        return app.view(R.id.rlBubbleContainer) != null;
    }

    /** Draws the deck's next card (a first draw only brings up its explanation, as a first press does). */
    public BoardUser draw() {
        press(R.id.deckFaceDownReservedId);
        app.run(400);
        return this;
    }

    /** Whether the board is still shown, before the round's end takes its place. */
    public boolean onBoard() {
        return app.activity.getSupportFragmentManager().findFragmentById(R.id.gameContainer) instanceof GameFragment;
    }

    /** Taps the card; when the tap only brought up the first-time explanation, taps it again. */
    public BoardUser tapCard(PlayingCardView card) {
        Object from = card.getCard().getCardContainer();
        tap(card);
        if (card.getCard().getCardContainer() == from && bubble()) {
            clearBubbles();
            tap(card);
        }
        app.run(300);
        return this;
    }

    /** Drags the card onto the view and lets go there. */
    public BoardUser drag(PlayingCardView card, View onto) {
        int[] from = new int[2];
        card.getLocationInWindow(from);
        int[] to = new int[2];
        onto.getLocationInWindow(to);
        float x = from[0] + card.getWidth() / 2f;
        float y = from[1] + 2;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, (x + to[0] + onto.getWidth() / 2f) / 2, (y + to[1] + onto.getHeight() / 2f) / 2);
        touch(MotionEvent.ACTION_MOVE, to[0] + onto.getWidth() / 2f, to[1] + onto.getHeight() / 2f);
        app.run(300);
        pause(200);
        touch(MotionEvent.ACTION_UP, to[0] + onto.getWidth() / 2f, to[1] + onto.getHeight() / 2f);
        app.run(600);
        return this;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        app.activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Real time: the board tells a drag from a tap by the wall clock. */
    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<CardPileLayout> piles(int containerId) {
        List<CardPileLayout> piles = new ArrayList<>();
        ViewGroup container = (ViewGroup) app.activity.findViewById(containerId);
        for (int i = 0; i < container.getChildCount(); i++) {
            piles.add((CardPileLayout) container.getChildAt(i));
        }
        return piles;
    }

    public CardPileLayout deck(int id) {
        return (CardPileLayout) app.activity.findViewById(id);
    }

    /** A card of the tableau or the deck's top card, with the tableau pile that takes it, or (fits false) refuses it. */
    public Move move(boolean fits) {
        List<CardSet> runs = new ArrayList<>();
        if (deck(R.id.deckFaceUpReservedId).getCardContainer().peekTopCard() != null) {
            runs.add(CardSet.withCard(deck(R.id.deckFaceUpReservedId).getCardContainer().peekTopCard()));
        }
        for (CardPileLayout layout : piles(R.id.pileContainer)) {
            CardPile pile = (CardPile) layout.getCardContainer();
            boolean kingAlone = !pile.getFaceUpCards().isEmpty() && pile.getFaceDownCards().isEmpty()
                    && pile.getFaceUpCards().getFirst().getValue() == CardValue.KING;
            if (!pile.getFaceUpCards().isEmpty() && !kingAlone) {
                runs.add(new CardSet(pile.getFaceUpCards()));
            }
        }
        for (CardSet run : runs) {
            for (CardPileLayout pile : piles(R.id.pileContainer)) {
                if (pile.getCardContainer() != run.getFirst().getCardContainer()
                        && pile.getCardContainer().canAddCards(run) == fits && !run.getFirst().isLocked()) {
                    return new Move(run.getFirst().getCardView(), pile);
                }
            }
        }
        return null;
    }

    public static class Move {
        public final PlayingCardView card;
        public final CardPileLayout pile;

        Move(PlayingCardView card, CardPileLayout pile) {
            this.card = card;
            this.pile = pile;
        }
    }

    public int score(View playerView) {
        String text = ((TextView) playerView.findViewById(R.id.txtScore)).getText().toString();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    /**
     * Plays the round as a quick user does: each card that goes onto a pile, else the next card of the deck; a round
     * the deck can't finish is ended by the new game button. Returns once the board gives way to the round's end.
     */
    public BoardUser playRound() {
        for (int i = 0; i < 160 && !over(); i++) {
            Move move = move(true);
            if (move != null) {
                tap(move.card);
            } else {
                tap(shown(R.id.deckFaceDownReservedId));
            }
        }
        return over() ? waitForTheEnd() : endRound();
    }

    /**
     * Draws until the new game button shows, presses it and ends the game in its dialog (the first game has none);
     * waits for the round's end.
     */
    public BoardUser endRound() {
        for (int i = 0; i < 80 && app.view(R.id.btnNewGame) == null && !over(); i++) {
            tap(shown(R.id.deckFaceDownReservedId));
        }
        if (!over()) {
            press(R.id.btnNewGame);
            if (app.view(R.id.btnCancel) != null) {
                tap(app.view(R.id.btnCancel));
            }
        }
        return waitForTheEnd();
    }

    private boolean over() {
        return !onBoard()
                || ((GameFragment) app.activity.getSupportFragmentManager().findFragmentById(R.id.gameContainer)).isGameOver();
    }

    private BoardUser waitForTheEnd() {
        for (int i = 0; i < 160 && onBoard(); i++) {
            app.run(250);
        }
        assertTrue("the round's end shows", !onBoard() && modal() != null);
        return this;
    }
}
