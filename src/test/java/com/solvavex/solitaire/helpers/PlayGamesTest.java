package com.solvavex.solitaire.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.LocalPlayGames;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.ui.RunningApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Play Games over its stand-in: the sign-in the user asks for in the settings, and the tourney wins it then records. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    @Test
    public void afterTheUserSignsInATourneyWinRaisesTheLeaderboardScoreAndUnlocksItsAchievement() {
        RunningApp app = RunningApp.returning();
        MainActivity activity = app.activity;
        assertFalse(activity.isSignedIn());

        app.click(R.id.btnMainMenuOpenBottomMenu).run(1000).click(R.id.btnSettings).click(R.id.btnPlayGamesContainer);
        assertTrue(activity.isSignedIn());

        // what the tourney_finish event does when the last round is won
        activity.tourneyFinished(true);
        app.run(1000);

        assertEquals(Long.valueOf(1), LocalPlayGames.getScore(activity, activity.getString(R.string.play_leaderboard_id)));
        assertTrue(LocalPlayGames.isUnlocked(activity, activity.getString(R.string.play_achievement_first_tournament_won)));
    }
}
