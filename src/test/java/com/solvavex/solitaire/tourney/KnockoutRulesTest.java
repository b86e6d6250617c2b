/*
 * Checks that when one opponent's score passes the others, MultipleOpponentRules moves that board
 * up one place per pass until it leads. A three-seat game is built on the first deal and each
 * board gets a PlayerViewAdapter at its starting place. Bob's move raises his score,
 * onScoreChanged starts the reordering, and a second of looper time lets its passes finish.
 * tearDown clears the global event bus so this game's handlers don't reach the next test.
 */
package com.solvavex.solitaire.tourney;

import static com.solvavex.solitaire.game.GameTestSupport.FIRST_GAME;
import static com.solvavex.solitaire.game.GameTestSupport.opponent;
import static com.solvavex.solitaire.game.GameTestSupport.players;
import static com.solvavex.solitaire.game.GameTestSupport.tap;
import static com.solvavex.solitaire.game.GameTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.game.Game;
import com.solvavex.solitaire.game.MultipleOpponentRules;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.gameboard.PlayerViewAdapter;
import com.solvavex.solitaire.models.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KnockoutRulesTest {

    @After
    public void tearDown() {
        GlobalEventBus.onDestroy();
    }

    @Test
    public void aPlayerWhoScoresMoreOvertakesThePlayersAheadOneAtATime() {
        Game game = new Game();
        // Both opponents have the same level, so only Bob's move sets them apart.
        game.init(new User(RuntimeEnvironment.getApplication()), players(opponent("Ann", 17), opponent("Bob", 17)), FIRST_GAME);
        // GameFragment.mapPlayerViews: the user first, then the opponents
        List<PlayerViewAdapter> views = new ArrayList<>();
        views.add(view(game.getPlayerBoard(), 0));
        views.add(view(game.getOpponentBoards().get(0), 1));
        views.add(view(game.getOpponentBoards().get(1), 2));
        // The views are given in board order: the user at 0, Ann at 1, Bob at 2.
        MultipleOpponentRules rules = MultipleOpponentRules.get(game, views);
        SolitaireBoard bob = game.getOpponentBoards().get(1);

        // The only move of the test, so Bob's score alone rises.
        tap(bob, top(bob, 2)); // A♥
        rules.onScoreChanged(); // GameFragment.onScoreChanged
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // each pass checks the order again 100 ms later

        // Bob went from 2 to 0 passing the user and Ann, each of whom fell one place: user 0 to 1,
        // Ann 1 to 2.
        assertEquals(0, bob.getPosition());
        assertEquals(1, game.getPlayerBoard().getPosition());
        assertEquals(2, game.getOpponentBoards().get(0).getPosition());
        assertEquals(2, game.getAiPassesPerRound());
    }

    private static PlayerViewAdapter view(SolitaireBoard board, int position) {
        PlayerViewAdapter adapter = PlayerViewAdapter.get(new View(RuntimeEnvironment.getApplication()), board, null, null, null);
        // Each view starts at its board's place out of the three seats.
        adapter.setPosition(position, 3);
        return adapter;
    }
}
