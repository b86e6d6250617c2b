/* Stand-in for Play Games' Games entry point (com.google.android.gms.games), written from this app's callers:
   Games.API (connects only once a local player has signed in, see LocalPlayGames), Games.Leaderboards and
   Games.Achievements, answered from the stand-in's local store. */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {

    public static final Api API = new Api() {
        @Override
        protected int checkConnection(Context context) {
            return LocalPlayGames.getPlayerId(context) != null
                    ? ConnectionResult.SUCCESS : ConnectionResult.SIGN_IN_REQUIRED;
        }
    };

    public static final Leaderboards Leaderboards = new LocalPlayGames.LocalLeaderboards();

    public static final Achievements Achievements = new LocalPlayGames.LocalAchievements();
}
