/*
 * Drives a whole Game under Robolectric and checks how the AI opponents play, win, get stuck and
 * forfeit, by watching the events posted on the global bus. setUp registers a recorder on the bus
 * and tearDown destroys the bus, so no test sees another's events. Time is only simulated: every
 * wait advances the main looper by whole seconds, so opponent timing is exact. Most tests call
 * init and then resume to start play; the forfeit test only calls init and sets things off by
 * posting a stop event for the user.
 */
package com.solvavex.solitaire.game;

import static com.solvavex.solitaire.game.GameTestSupport.FIRST_GAME;
import static com.solvavex.solitaire.game.GameTestSupport.opponent;
import static com.solvavex.solitaire.game.GameTestSupport.players;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.events.GameStateChangedEvent;
import com.solvavex.solitaire.game.events.PlayerStateChangedEvent;
import com.solvavex.solitaire.models.GameResult;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private final GameTestSupport.Events events = new GameTestSupport.Events();
    private User user;

    @Before
    public void setUp() {
        user = new User(RuntimeEnvironment.getApplication());
        GlobalEventBus.get().register(events);
    }

    @After
    public void tearDown() {
        GlobalEventBus.onDestroy();
    }

    @Test
    public void opponentsPlayTheDealAtThePaceOfTheirLevel() {
        // Level 100 and level 1 opponents play the same first-game deal side by side, so any gap
        // in their points comes from level alone.
        Game game = start(FIRST_GAME, opponent("Fast", 100), opponent("Slow", 1));
        SolitaireBoard fast = game.getOpponentBoards().get(0);
        SolitaireBoard slow = game.getOpponentBoards().get(1);

        // After one simulated second the fast opponent has scored and the slow one has not.
        idle(1);
        assertTrue(fast.getTotalPoints() > 0);
        assertEquals(0, slow.getTotalPoints());

        idle(3); // level 1 looks 3.5 s at the board before its first move
        assertEquals(1, slow.getTotalPoints()); // A♥, sent up second
    }

    @Test
    public void anOpponentThatClearsTheDealWinsWithTheFourKingsAndEndsTheGame() {
        Player ann = opponent("Ann", 100);
        Game game = start(FIRST_GAME, ann);
        SolitaireBoard board = game.getOpponentBoards().get(0);

        // With level 100 on the first-game deal the first game event is the end of the game.
        GameStateChangedEvent end = runUntilGameEvent();

        assertEquals(GameStateChangedEvent.GameState.FINISH_WITH_SCORE, end.state);
        assertSame(ann, end.player);
        assertTrue(board.checkWin());
        GameResult result = board.getGameResult();
        // One point for each of the 52 cards sent up, plus 52 first-to-foundation bonus points
        // because no one else plays, plus the 50-point win bonus: 52 + 52 + 50 = 154.
        assertEquals(52, result.getPoints());
        assertEquals(52, result.getFirstBonus());
        assertEquals(50, result.getWinBonus());
        assertEquals(154, result.getTotalPoints());
    }

    @Test
    public void anOpponentWithoutMovesIsStuckAndStartsTheCountdown() {
        Player ann = opponent("Ann", 100);
        // On this deal, dealt without the 4K flag, the test expects Ann to find no move at all.
        start(new Shuffle(false, 9), ann);

        GameStateChangedEvent stuck = runUntilGameEvent();

        assertEquals(GameStateChangedEvent.GameState.START_OPPONENT_COUNTDOWN, stuck.state);
        assertTrue(ann.isStuck());
    }

    @Test
    public void whenTheUserStopsTheOpponentsForfeitWithinThirtySecondsAndTheGameEnds() {
        Player ann = opponent("Ann", 17), bob = opponent("Bob", 17);
        Game game = new Game();
        // The game is initialised but never resumed; the opponents react only to the user's stop
        // event posted below.
        game.init(user, players(ann, bob), FIRST_GAME);

        user.setStuck(true);
        GlobalEventBus.get().post(new PlayerStateChangedEvent(game.getPlayerBoard(),
                PlayerStateChangedEvent.PlayerState.STATE_STOP, user));
        assertEquals(GameStateChangedEvent.GameState.START_PLAYER_COUNTDOWN, gameEvents().get(0).state);

        // 31 seconds is just past the thirty-second limit the test's name sets for the opponents.
        idle(31);

        assertTrue(ann.isStuck() && bob.isStuck());
        assertEquals(GameStateChangedEvent.GameState.FINISH_WITH_SCORE, gameEvents().get(1).state);
        // Exactly two game events: the player countdown and the finish, with no second countdown
        // in between.
        assertEquals(2, gameEvents().size());
    }

    private Game start(Shuffle shuffle, Player... opponents) {
        Game game = new Game();
        game.init(user, players(opponents), shuffle);
        game.resume();
        return game;
    }

    private GameStateChangedEvent runUntilGameEvent() {
        // Advances at most 600 simulated seconds, one at a time, and stops at the first game
        // event; get(0) then fails if none came.
        for (int s = 0; s < 600 && gameEvents().isEmpty(); s++) {
            idle(1);
        }
        return gameEvents().get(0);
    }

    private List<GameStateChangedEvent> gameEvents() {
        return events.of(GameStateChangedEvent.class);
    }

    /**
     * Runs every main-looper task due within the given span, moving the clock forward without real
     * waiting.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
