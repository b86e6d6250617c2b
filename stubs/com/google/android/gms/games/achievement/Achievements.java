/* Stand-in for Play Games' Achievements (com.google.android.gms.games.achievement), written from this app's callers:
   Games.Achievements loads, unlocks and increments the current player's achievements (kept locally by the
   stand-in, see LocalPlayGames) and makes the achievements-screen Intent. */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Achievements {

    PendingResult<LoadAchievementsResult> load(GoogleApiClient apiClient, boolean forceReload);

    void unlock(GoogleApiClient apiClient, String id);

    void increment(GoogleApiClient apiClient, String id, int numSteps);

    Intent getAchievementsIntent(GoogleApiClient apiClient);

    interface LoadAchievementsResult extends Result {

        AchievementBuffer getAchievements();
    }
}
