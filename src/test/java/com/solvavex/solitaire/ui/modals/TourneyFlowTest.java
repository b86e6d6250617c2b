/*
 * Plays the tourney flow from the first start to the end of a won or lost tourney and checks the
 * screen at each stage. BoardUser plays rounds and reports the modal and the board. waitFor polls,
 * running the app 200 ms at a time, until a given modal is laid out with a button to press. The
 * tests follow the user's order: the first tutorial and its single-round game, then the knockout
 * tutorial into a four-player tourney and its rounds, then the lost path through the sharing,
 * leaderboard, free magic and cooldown screens.
 */
package com.solvavex.solitaire.ui.modals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.game.helpers.GameConfigHelper;
import com.solvavex.solitaire.tourney.BaseTourney;
import com.solvavex.solitaire.tourney.SingleRoundTourney;
import com.solvavex.solitaire.ui.RunningApp;
import com.solvavex.solitaire.ui.gameboard.BoardUser;
import com.solvavex.solitaire.ui.gameboard.GameFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TourneyFlowTest {

    /**
     * Runs before each test, so every test starts with BoardUser.framesFollowTheLooper() applied.
     */
    @Before
    public void framesFollowTheLooper() {
        BoardUser.framesFollowTheLooper();
    }

    @Test
    public void theTutorialPagesTurnAndBackOnThemStartsTheFirstGameAsQueued() {
        // After RunningApp.start() the first modal is the tutorial, not the menu.
        RunningApp app = RunningApp.start();
        BoardUser user = new BoardUser(app);
        assertTrue(user.modal() instanceof TutorialFragment);
        ViewPager pager = (ViewPager) user.shown(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        // Each Next click moves the pager one page: from 0 to 1, then to 2.
        app.click(R.id.btnNext);
        assertEquals(1, pager.getCurrentItem());
        app.click(R.id.btnNext);
        assertEquals(2, pager.getCurrentItem());

        // Back on page 2 closes the tutorial and starts the queued first game.
        app.activity.onBackPressed();
        app.run(2000);
        assertNull(user.modal());
        assertTrue(board(app) instanceof GameFragment);
        // The first game is a single-round tourney, with one opponent's profile on the board.
        assertTrue(app.activity.getCurrentTourney() instanceof SingleRoundTourney);
        assertNotNull(app.view(R.id.containerSingleOpponentProfile));
    }

    @Test
    public void theFirstGameWonEndsItsTourneyAndTheKnockoutTutorialLeadsIntoTheNext() {
        RunningApp app = RunningApp.start();
        // Four Next clicks go through the tutorial to the first game.
        for (int page = 0; page < 4; page++) {
            app.click(R.id.btnNext);
        }
        app.run(2000);
        BoardUser user = new BoardUser(app).playRound();
        waitFor(user, SharingFragment.class);
        // After the first game's win, container_won is the visible part of the sharing screen.
        assertEquals(View.VISIBLE, user.modal().getView().findViewById(R.id.container_won).getVisibility());
        assertEquals(1, app.activity.getTourneyHelper().getTotalTourneyWins());

        // Closes the win's screens in the order they come, sharing and then free magic, before the
        // knockout tutorial shows.
        close(user, SharingFragment.class);
        close(user, FreeMagicFragment.class);
        waitFor(user, TourneyTutorialFragment.class);
        app.click(R.id.btnNext);
        app.click(R.id.btnNext);
        // Two Next clicks end the knockout tutorial on the next tourney's start screen, which has
        // three opponents.
        assertTrue(user.modal() instanceof TourneyGameStartFragment);
        assertEquals(3, app.activity.getCurrentTourney().getRoundOpponents().size());
    }

    @Test
    public void playShowsTheTourneyTreeAndItsCountdownThenTheBoard() {
        RunningApp app = RunningApp.returning();
        BoardUser user = new BoardUser(app);
        app.play();
        assertTrue(user.modal() instanceof TourneyGameStartFragment);
        List<String> players = new ArrayList<>();
        // Reads the name in each of the four knockout slots; one of them must be the user's own
        // "You".
        for (int id : new int[] {R.id.knockout_1, R.id.knockout_2, R.id.knockout_3, R.id.knockout_4}) {
            players.add(((TextView) user.shown(id).findViewById(R.id.txtName)).getText().toString());
        }
        assertTrue(players.toString(), players.contains("You"));

        List<Integer> countdown = new ArrayList<>();
        // Polls up to 60 times, 100 ms apart (6 seconds), for as long as a modal is shown.
        for (int i = 0; i < 60 && user.modal() != null; i++) {
            ImageView digit = (ImageView) user.modal().getView().findViewById(R.id.imgCountDown);
            if (digit != null && digit.isShown() && digit.getDrawable() != null) {
                int shown = shadowOf(digit.getDrawable()).getCreatedFromResId();
                // Adds a resource id only when it differs from the last one recorded, so a digit
                // shown over several polls counts once; the Integer is unboxed, so ids compare by
                // value.
                if (countdown.isEmpty() || countdown.get(countdown.size() - 1) != shown) {
                    countdown.add(shown);
                }
            }
            app.run(100);
        }
        assertEquals(Arrays.asList(R.drawable.countdown_3, R.drawable.countdown_2, R.drawable.countdown_1,
                R.drawable.countdown_go), countdown);
        assertTrue(board(app) instanceof GameFragment);
        assertEquals(3, app.activity.getCurrentTourney().getRoundOpponents().size());
    }

    @Test
    public void eachWonRoundEliminatesTheLastUntilTheFinalWonShowsTheWinScreen() {
        BoardUser user = BoardUser.atTheFirstRound();
        BaseTourney tourney = user.app.activity.getCurrentTourney();
        // Rounds 1 and 2 are knockout rounds; the final is played after the loop.
        for (int round = 1; round < 3; round++) {
            user.playRound();
            assertTrue(user.modal() instanceof TourneyEndGameFragment);
            // Waits up to 100 × 200 ms for the board to show with no modal over it.
            for (int i = 0; i < 100 && !(user.onBoard() && user.modal() == null); i++) {
                user.app.run(200);
            }
            assertTrue(user.onBoard());
            assertEquals(round + 1, tourney.getRound());
            // Each won round drops one opponent: 3 − 1 = 2 after round 1 and 3 − 2 = 1 after round
            // 2.
            assertEquals(3 - round, tourney.getRoundOpponents().size());
        }
        // With one opponent left, the board shows that single opponent's profile.
        assertNotNull(user.app.view(R.id.containerSingleOpponentProfile));

        user.playRound();
        waitFor(user, SharingFragment.class);
        // The final's win shows container_won_torunament, and the whole knockout counts as one
        // tourney win.
        assertEquals(View.VISIBLE, user.modal().getView().findViewById(R.id.container_won_torunament).getVisibility());
        assertTrue(user.app.activity.getTourneyHelper().isTourneyWon());
        assertEquals(1, user.app.activity.getTourneyHelper().getTotalTourneyWins());
    }

    @Test
    public void aLostRoundEndsTheTourneyThroughItsScreensInTheCooldown() {
        // Turns the magnet setting off before the round is ended.
        GameConfigHelper.setMagnetActive(RuntimeEnvironment.getApplication(), false);
        // endRound finishes the round without a win, so the tourney is lost.
        BoardUser user = BoardUser.atTheFirstRound().endRound();
        waitFor(user, SharingFragment.class);
        assertEquals(View.VISIBLE, user.modal().getView().findViewById(R.id.container_lost).getVisibility());
        assertFalse(user.app.activity.getTourneyHelper().isTourneyWon());

        close(user, SharingFragment.class);
        // A lost tourney puts a leaderboard screen between the sharing and free magic screens.
        close(user, LeaderboardApiFragment.class);
        close(user, FreeMagicFragment.class);
        waitFor(user, CooldownFragment.class);
        // While the cooldown screen is up, isTourneyAvailable reports false.
        assertFalse(user.app.activity.getTourneyHelper().isTourneyAvailable());
        close(user, CooldownFragment.class);
        assertTrue(board(user.app) instanceof MainMenuFragment);
    }

    /**
     * The fragment in gameContainer tells the game board apart from the main menu.
     */
    private static Fragment board(RunningApp app) {
        return app.activity.getSupportFragmentManager().findFragmentById(R.id.gameContainer);
    }

    /** Waits until the screen shows, laid out with its close or next button. */
    private static void waitFor(BoardUser user, Class<? extends Fragment> screen) {
        // Requires both the screen's type and a close or Next button, so the click that follows
        // finds a laid-out view; it gives up after 100 × 200 ms.
        for (int i = 0; i < 100 && !(screen.isInstance(user.modal())
                && (user.app.view(R.id.btnClose) != null || user.app.view(R.id.btnNext) != null)); i++) {
            user.app.run(200);
        }
        // The message names the modal actually shown when the wait runs out.
        assertTrue(screen.getSimpleName() + " shows, not " + user.modal(), screen.isInstance(user.modal()));
    }

    private static void close(BoardUser user, Class<? extends Fragment> screen) {
        waitFor(user, screen);
        user.app.click(R.id.btnClose);
    }
}
