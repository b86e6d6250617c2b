/*
 * Fills the test server's MobileStats data with game results posted for other sessions and for the
 * user's own session. It then opens the leaderboard or the statistics from the main menu's
 * settings and reads the rows, dialogs and totals the app shows. The server's data is cleared
 * before and after each test. The helpers build one game_results JSON object per player and post
 * it URL-encoded under that player's session id. aWeekLater dates the posts a week back and moves
 * the leaderboard reset time, so opening the leaderboard starts a new week.
 */
package com.solvavex.solitaire.ui.modals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.leaderboard.view.WinnerBlockView;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.receivers.WeekResetReceiver;
import com.solvavex.solitaire.ui.RunningApp;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** The weekly leaderboard, its reset dialogs and the statistics, read from the stand-in game API. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone: the leaderboard has room for the players around the user
public class LeaderboardAndStatsTest {

    /**
     * One week in seconds, 7 × 24 × 3600 = 604800, which is the unit of now() and of the posted
     * timestamps.
     */
    private static final long WEEK = 7 * 24 * 3600;

    /**
     * Clearing both before and after keeps players posted in one test out of the next test's
     * leaderboard.
     */
    @Before
    @After
    public void noOtherPlayers() {
        StandInServer.start().clear();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The game results of tourneys won (or of one lost in the first round, for none), as the app posts them. */
    private static String tourneysWon(int wins) {
        // With 2 wins, each of the three rounds reports WON 2. With 0, the result is a single
        // first-round loss, so the player has played but won nothing.
        return wins == 0 ? "{\"round_1\":{\"LOST\":1}}"
                : String.format("{\"round_1\":{\"WON\":%1$d},\"round_2\":{\"WON\":%1$d},\"round_3\":{\"WON\":%1$d}}",
                        wins);
    }

    /** Game results a player's device posted to the game API at a time (seconds). */
    private static void posted(String session, String gameResults, long time) throws Exception {
        // The results go in as raw JSON beside a fixed display name, and the time goes in as a
        // quoted string. The whole object is URL-encoded into the data form field, and the session
        // is sent as client_session in the query.
        String data = "{\"game_results\":" + gameResults + ",\"display_name\":\"anonymous\",\"timestamp\":\"" + time
                + "\"}";
        RunningApp.postedByAnotherDevice("MobileStats?fbID=0&client_session=" + session,
                "data=" + URLEncoder.encode(data, "UTF-8"));
    }

    private static String session(RunningApp app) {
        // A fresh User read from the activity gives the session id the app posts under, so these
        // posts count as the user's own.
        return new User(app.activity).getSessionId();
    }

    private static Fragment shown(RunningApp app, int containerId) {
        return app.activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    private static RunningApp openFromSettings(RunningApp app, int buttonId) {
        // Bottom menu, a wait of 500, settings, the given button, then a wait of 1000. The app is
        // returned for chaining.
        return app.click(R.id.btnMainMenuOpenBottomMenu).run(500).click(R.id.btnSettings).click(buttonId).run(1000);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theWeeklyLeaderboardShowsTheTopAndThePlayersAroundTheUser() throws Exception {
        RunningApp app = RunningApp.returning();
        // Ranking follows tourneys won. Five players with 6 down to 2 wins take ranks 1 to 5, the
        // user with 1 win is 6th, and three zero-win players follow as 7 to 9. Rank 9 is not
        // listed.
        int[] wins = {6, 5, 4, 3, 2};
        for (int i = 0; i < wins.length; i++) {
            posted("player-" + i, tourneysWon(wins[i]), now());
        }
        posted(session(app), tourneysWon(1), now());
        for (int i = wins.length; i < wins.length + 3; i++) {
            posted("player-" + i, tourneysWon(0), now());
        }
        openFromSettings(app, R.id.btnLeaderboardsContainer);

        View top = ((ViewGroup) app.view(R.id.listHeader)).getChildAt(0);
        assertEquals("1", text(top, R.id.txtRank));
        assertTrue(text(top, R.id.txtName), text(top, R.id.txtName).endsWith("Tournaments won: 6"));
        // the next two of the top three, the two above the user, the user and the two below
        ViewGroup list = (ViewGroup) app.view(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row becomes its rank plus its name text, with every period followed by digits
            // removed, so rows compare as fixed strings.
            rows.add(text(row, R.id.txtRank) + " " + text(row, R.id.txtName).replaceAll("\\.\\d+", ""));
        }
        assertEquals("[2 Player\nTournaments won: 5, 3 Player\nTournaments won: 4, 4 Player\nTournaments won: 3, "
                + "5 Player\nTournaments won: 2, 6 You\nTournaments won: 1, 7 Player\nTournaments won: 0, "
                + "8 Player\nTournaments won: 0]", rows.toString());
        assertTrue(RunningApp.onScreen(app.view(R.id.txtDays)));

        // Continue returns to the settings modal.
        app.click(R.id.btnContinue);
        assertTrue(shown(app, R.id.modalContainer) instanceof SettingsFragment);
    }

    /** A new week for a user who played the last one against one other player, with these tourney wins. */
    private static RunningApp aWeekLater(int userWins, int otherWins) throws Exception {
        RunningApp app = RunningApp.returning();
        posted("player-0", tourneysWon(otherWins), now() - WEEK);
        posted(session(app), tourneysWon(userWins), now() - WEEK);
        // the week of the user's last visit to the leaderboard has ended
        WeekResetReceiver.setResetTime(app.activity, -60);
        return app;
    }

    @Test
    public void aNewWeekTellsTheUserItsLastPosition() throws Exception {
        // With 1 win against the other player's 3, the user finished second. The reset dialog
        // opens, and after Continue the leaderboard itself is shown.
        RunningApp app = openFromSettings(aWeekLater(1, 3), R.id.btnLeaderboardsContainer);
        assertTrue(shown(app, R.id.dialogContainer) instanceof LeaderboardResetFragment);
        assertEquals("You finished last week in position 2.", text(app.view(R.id.txtMessage2), R.id.txtMessage2));

        app.click(R.id.btnContinue);
        assertNull(shown(app, R.id.dialogContainer));
        assertTrue(shown(app, R.id.modalContainer) instanceof LeaderboardApiFragment);
    }

    @Test
    public void theWinnerOfTheWeekGetsItsMagic() throws Exception {
        // With 2 wins to 1, the user won last week. The winner dialog opens, and the available
        // magic rises by MAGIC_REWARD.
        RunningApp app = aWeekLater(2, 1);
        int magic = app.activity.getMagicHelper().getAvailableMagic();
        openFromSettings(app, R.id.btnLeaderboardsContainer);
        assertTrue(shown(app, R.id.dialogContainer) instanceof LeaderboardResetWinnerFragment);
        assertEquals("You won the week! Here are 5 magic.", text(app.view(R.id.txtMessage2), R.id.txtMessage2));
        assertTrue(RunningApp.onScreen(winnerBlock(app)));
        assertEquals(magic + LeaderboardResetWinnerFragment.MAGIC_REWARD,
                app.activity.getMagicHelper().getAvailableMagic());

        Fragment dialog = shown(app, R.id.dialogContainer);
        // A configuration change rebuilds the dialog as a new fragment, but the magic count must
        // stay at a single reward.
        app.activity.onConfigurationChanged(app.activity.getResources().getConfiguration());
        app.run(1000);
        assertNotSame(dialog, shown(app, R.id.dialogContainer));
        assertEquals("the rebuilt dialog gives no second reward", magic + LeaderboardResetWinnerFragment.MAGIC_REWARD,
                app.activity.getMagicHelper().getAvailableMagic());

        app.click(R.id.btnContinue);
        assertNull(shown(app, R.id.dialogContainer));
    }

    private static View winnerBlock(RunningApp app) {
        // The winner block is the first child of the grandparent of txtMessage2. The assert fails
        // if that layout changes.
        ViewGroup block = (ViewGroup) app.view(R.id.txtMessage2).getParent().getParent();
        assertTrue(block.getChildAt(0) instanceof WinnerBlockView);
        return block.getChildAt(0);
    }

    @Test
    public void statisticsAddTheGamesKeptOnTheDeviceToTheServersStatistics() throws Exception {
        RunningApp app = RunningApp.returning();
        // On the server the user has one won tourney of three won games and one lost tourney of a
        // single lost game.
        posted(session(app), tourneysWon(1), now());
        posted(session(app), tourneysWon(0), now());
        app.play().run(2000);
        // Back closes the game's opening tip if it shows, then asks whether to give up; the user gives up while the
        // device has no network, so the game's result stays on the device
        for (int i = 0; i < 3 && app.view(R.id.btnCancel) == null; i++) {
            app.activity.onBackPressed();
            app.run(500);
        }
        ConnectivityManager network = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, the given-up game cannot reach the server. The count of
        // MobileStats requests before Cancel must equal the count after it. The saved network info
        // is restored before the statistics open.
        shadowOf(network).setActiveNetworkInfo(null);
        int sent = StandInServer.start().requests("api.gamestudio.example", "/mobs/v1/MobileStats").size();
        app.click(R.id.btnCancel).run(1000);
        assertEquals(sent, StandInServer.start().requests("api.gamestudio.example", "/mobs/v1/MobileStats").size());
        shadowOf(network).setActiveNetworkInfo(connected);
        openFromSettings(app, R.id.btnStatsContainer);

        // the server's two tourneys and four games, and the tourney and game kept on the device
        Map<String, String> stats = new HashMap<>();
        ViewGroup list = (ViewGroup) app.view(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.txtTitle) != null) {
                stats.put(text(list.getChildAt(i), R.id.txtTitle), text(list.getChildAt(i), R.id.txtTotal));
            }
        }
        // Totals: tourneys 2 + 1 = 3, tourneys won 1 + 0 = 1, games 4 + 1 = 5, games won 3 + 0 =
        // 3.
        assertEquals("3", stats.get("Tournaments played"));
        assertEquals("1", stats.get("Tournaments won"));
        assertEquals("5", stats.get("Games played"));
        assertEquals("3", stats.get("Games won"));
    }
}
