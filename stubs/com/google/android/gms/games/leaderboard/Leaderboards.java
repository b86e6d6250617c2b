/* Stand-in for Play Games' Leaderboards (com.google.android.gms.games.leaderboard), written from this app's callers:
   Games.Leaderboards loads and submits the current player's score (kept locally by the stand-in, see LocalPlayGames). */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Leaderboards {

    PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient,
                                                                           String leaderboardId, int span,
                                                                           int leaderboardCollection);

    void submitScore(GoogleApiClient apiClient, String leaderboardId, long score);

    interface LoadPlayerScoreResult extends Result {

        /** The player's score, or null when the player has no score on that leaderboard. */
        LeaderboardScore getScore();
    }
}
