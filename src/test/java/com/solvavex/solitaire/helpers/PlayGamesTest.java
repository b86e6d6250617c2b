/*
 * Robolectric tests of the Play Games flow. signedIn opens Settings from the main menu's bottom
 * menu and taps the Play Games row, checking that isSignedIn goes from false to true. The tests
 * then call tourneyFinished(true) directly and check the leaderboard score and unlocks through
 * LocalPlayGames. Step counts come from loading the achievement list through Games.Achievements
 * and looking the id up with the activity's achievement helper.
 */
package com.solvavex.solitaire.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.LocalPlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.ui.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Play Games over its stand-in: the sign-in the user asks for in the settings, and the tourney wins it then records. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    private RunningApp signedIn() {
        RunningApp app = RunningApp.returning();
        // This precondition shows that the sign-in comes from the click below.
        assertFalse(app.activity.isSignedIn());
        // The 1000 ms run lets the bottom menu open before Settings is clicked.
        app.click(R.id.btnMainMenuOpenBottomMenu).run(1000).click(R.id.btnSettings).click(R.id.btnPlayGamesContainer);
        assertTrue(app.activity.isSignedIn());
        return app;
    }

    /** The achievement as the service lists it to the app. */
    private static Achievement listed(RunningApp app, int achievementId) {
        // A one-element array holds the buffer, because the callback lambda can only assign into
        // an effectively final local.
        AchievementBuffer[] listed = new AchievementBuffer[1];
        Games.Achievements.load(app.activity.getApiClient(), false).setResultCallback(result -> listed[0] = result.getAchievements());
        // 100 ms of app time lets the load deliver its callback; if it has not arrived, listed[0]
        // is still null when it is read.
        app.run(100);
        return app.activity.getAchievementHelper().getAchievementById(listed[0], app.activity.getString(achievementId));
    }

    @Test
    public void afterTheUserSignsInATourneyWinRaisesTheLeaderboardScoreAndUnlocksItsAchievement() {
        RunningApp app = signedIn();
        MainActivity activity = app.activity;

        // what the tourney_finish event does when the last round is won
        activity.tourneyFinished(true);
        app.run(1000);

        assertEquals(Long.valueOf(1), LocalPlayGames.getScore(activity, activity.getString(R.string.play_leaderboard_id)));
        assertTrue(LocalPlayGames.isUnlocked(activity, activity.getString(R.string.play_achievement_first_tournament_won)));
        // One win counts as step 1 of the five-tournaments achievement.
        assertEquals(1, listed(app, R.string.play_achievement_5_tournaments_won).getCurrentSteps());
    }

    @Test
    public void theFifthTourneyWonUnlocksFiveTournamentsWonAndTheSixthStepsFifty() {
        RunningApp app = signedIn();
        for (int won = 1; won <= 5; won++) {
            app.activity.tourneyFinished(true);
            app.run(1000);
        }
        assertTrue(LocalPlayGames.isUnlocked(app.activity, app.activity.getString(R.string.play_achievement_5_tournaments_won)));
        // After five wins the fifty-tournaments achievement is still at 0 steps, and the sixth win
        // takes it to 1.
        assertEquals(0, listed(app, R.string.play_achievement_50_tournaments_won).getCurrentSteps());

        app.activity.tourneyFinished(true);
        app.run(1000);
        assertEquals(1, listed(app, R.string.play_achievement_50_tournaments_won).getCurrentSteps());
    }
}
