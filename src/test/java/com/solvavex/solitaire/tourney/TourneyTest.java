/*
 * Checks the knockout tourney: its rounds, who goes out, and the single-round first game. SHUFFLES
 * gives one deal per round. playRound builds a Game on the tourney's current opponents and deal,
 * ranks the user first and the opponents in seat order, asks KnockoutRules who is eliminated,
 * removes them and ends the game. setupNextRound comes between rounds and answers false once no
 * round is left.
 */
package com.solvavex.solitaire.tourney;

import static com.solvavex.solitaire.game.GameTestSupport.opponent;
import static com.solvavex.solitaire.game.GameTestSupport.players;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.solitaire.game.Game;
import com.solvavex.solitaire.game.Shuffle;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.models.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TourneyTest {

    /**
     * Three deals for the three rounds of four, three and two players.
     */
    private static final Shuffle[] SHUFFLES = {new Shuffle(true, 383), new Shuffle(true, 289), new Shuffle(true, 188)};
    private User user;

    @Before
    public void setUp() {
        // A new User for each test, built on the test application.
        user = new User(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        GlobalEventBus.onDestroy();
    }

    @Test
    public void roundsOfFourThreeAndTwoPlayersEachDropTheLastOneUntilTheUserWins() {
        Player ann = opponent("Ann", 1), bob = opponent("Bob", 1), cid = opponent("Cid", 1);
        Tourney tourney = new Tourney(RuntimeEnvironment.getApplication(), user, SHUFFLES, false, players(ann, bob, cid));
        assertEquals(17, ann.getLevel()); // the user's level, plus the round-1 modifier of each seat (0, 8, 12)

        // Round one has four players; Cid in the last seat takes place 3 and goes out.
        assertSame(cid, playRound(tourney, 1, 4));
        assertTrue(tourney.setupNextRound());
        // Levels rise by one in the second round: 17 to 18.
        assertEquals(18, ann.getLevel());
        assertSame(bob, playRound(tourney, 2, 3));
        assertTrue(tourney.setupNextRound());
        assertSame(ann, playRound(tourney, 3, 2));
        // After three rounds only the user is left, so no round follows.
        assertFalse(tourney.setupNextRound());

        GameResultEvent win = new GameResultEvent(this).setTourney(tourney).setRound(tourney.getRound())
                .setGameStatus(GameResultEvent.GameStatus.WON);
        // A win in the last round counts as the tourney's win.
        assertTrue(win.isTourneyWin());
    }

    @Test
    public void aUserRankedLastIsTheOneEliminated() {
        Tourney tourney = new Tourney(RuntimeEnvironment.getApplication(), user, SHUFFLES, false,
                players(opponent("Ann", 1), opponent("Bob", 1), opponent("Cid", 1)));
        Game game = new Game();
        game.init(user, tourney.getRoundOpponents(), tourney.getCurrentShuffle());
        List<SolitaireBoard> boards = game.getAllPlayerBoards();
        for (int i = 0; i < boards.size(); i++) {
            // The user's board is last, so it gets place 3 of 0 to 3.
            boards.get(i).setPosition(i); // the user's board comes last in this list
        }

        // getEliminated only names the player; the opponents stay three, as checked next.
        assertSame(user, KnockoutRules.getEliminated(game));
        assertEquals(3, tourney.getRoundOpponents().size());
    }

    @Test
    public void theFirstGameIsASingleRoundAgainstOneOpponentOnTheFixedDeal() {
        Player ann = opponent("Ann", 1);
        SingleRoundTourney tourney = new SingleRoundTourney(RuntimeEnvironment.getApplication(), user,
                new Shuffle[]{new Shuffle(true, 23016)}, false, players(ann));

        // The single given shuffle is the round's deal, kept as passed.
        assertEquals(23016, tourney.getCurrentShuffle().getShuffle());
        assertEquals(17, ann.getLevel());
        // Two players: the user at 0, Ann at 1, so Ann goes out.
        assertSame(ann, playRound(tourney, 1, 2));
        assertFalse(tourney.setupNextRound());
        assertTrue(new GameResultEvent(this).setTourney(tourney).setRound(1)
                .setGameStatus(GameResultEvent.GameStatus.WON).isTourneyWin());
    }

    /**
     * One round as GameFragment and EliminatePlayerAction play it: the user ranked first, the opponents after
     * in seat order; the last one is eliminated.
     */
    private Player playRound(Tourney tourney, int round, int players) {
        // Guards the order of calls: the tourney must already be on this round.
        assertEquals(round, tourney.getRound());
        Game game = new Game();
        game.init(user, tourney.getRoundOpponents(), tourney.getCurrentShuffle());
        assertEquals(players, game.getAllPlayerBoards().size());
        game.getPlayerBoard().setPosition(0);
        for (int i = 0; i < game.getOpponentBoards().size(); i++) {
            game.getOpponentBoards().get(i).setPosition(i + 1);
        }

        Player eliminated = KnockoutRules.getEliminated(game);
        tourney.removeOpponent(eliminated);
        // The game is ended and then set over, as after a played round.
        game.endGame();
        game.set(Game.State.over);
        return eliminated;
    }
}
