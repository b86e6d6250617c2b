package com.solvavex.solitaire.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.solvavex.solitaire.game.board.CardPile;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.ui.anim.GameAnimator;
import com.solvavex.solitaire.ui.views.CardPileLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * What the game screen (GameFragment) does around the engine, for the engine's tests.
 */
public class GameTestSupport {

    /** The deal every first game is played on (ShuffleIdHelper.FIRST_GAME_SHUFFLE). */
    public static final Shuffle FIRST_GAME = new Shuffle(true, ShuffleIdHelper.FIRST_GAME_SHUFFLE);

    public static Player opponent(String name, int level) {
        Player player = new Player(name);
        player.setLevel(level);
        return player;
    }

    public static List<Player> players(Player... players) {
        List<Player> list = new ArrayList<>();
        for (Player p : players) {
            list.add(p);
        }
        return list;
    }

    /** The top face-up card of a tableau pile. */
    public static Card top(SolitaireBoard board, int pile) {
        return board.getPiles().get(pile).peekTopCard();
    }

    /**
     * GameFragment's touch path: the cards are taken from their container, then dropped on the target (a tap,
     * target null, sends them to the container the board finds). A refused drop puts them back.
     *
     * @return whether the move was made
     */
    public static boolean drag(SolitaireBoard board, Card card, CardContainer target) {
        CardContainer origin = card.getCardContainer();
        PlayerAction action = PlayerAction.getDrag(origin, origin.takeCards(card));
        if (target == null) {
            target = board.findFittingContainer(action.getCards());
        }
        if (target != null && target.canAddCards(action.getCards())) {
            action.setTargetContainer(target);
            board.performActionAnimated(action, null);
            return true;
        }
        action.revertAction();
        return false;
    }

    public static boolean tap(SolitaireBoard board, Card card) {
        return drag(board, card, null);
    }

    public static String layout(SolitaireBoard board) {
        StringBuilder sb = new StringBuilder();
        for (CardPile pile : board.getPiles()) {
            sb.append(pile).append('|');
        }
        sb.append(board.getWorkingDeck().getFaceDownContainer().getAllCards())
                .append(board.getWorkingDeck().getFaceUpContainer().getAllCards());
        for (int i = 0; i < 4; i++) {
            sb.append(board.getFoundations().get(i));
        }
        return sb.toString();
    }

    /** Keeps the events posted on the global bus. */
    public static class Events {
        public final List<Object> posted = new ArrayList<>();

        @Subscribe
        public void on(com.solvavex.solitaire.game.events.GameStateChangedEvent e) {
            posted.add(e);
        }

        @Subscribe
        public void on(com.solvavex.solitaire.game.events.ScoreChangedEvent e) {
            posted.add(e);
        }

        @Subscribe
        public void on(com.solvavex.solitaire.game.events.DeckResetEvent e) {
            posted.add(e);
        }

        @Subscribe
        public void on(com.solvavex.solitaire.game.events.CardMovedEvent e) {
            posted.add(e);
        }

        @Subscribe
        public void on(com.solvavex.solitaire.game.events.LockBoardEvent e) {
            posted.add(e);
        }

        public <T> List<T> of(Class<T> type) {
            List<T> list = new ArrayList<>();
            for (Object o : posted) {
                if (type.isInstance(o)) {
                    list.add(type.cast(o));
                }
            }
            return list;
        }
    }

    /** The game screen's animator with the animation left out: a move lands on the main looper's next turn. */
    public static class InstantAnimator extends GameAnimator {
        private final Context context;

        public InstantAnimator(Context context) {
            super(new FrameLayout(context), null);
            this.context = context;
        }

        @Override
        public CardPileLayout createPileLayout(View originPileView) {
            return new CardPileLayout(context) {
                @Override
                public void setCardContainer(CardContainer cardContainer) {
                }
            };
        }

        @Override
        public void animateAction(PlayerAction action, Runnable onComplete) {
            new Handler(Looper.getMainLooper()).post(onComplete);
        }
    }
}
