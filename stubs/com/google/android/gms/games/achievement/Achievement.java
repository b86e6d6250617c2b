/* Stand-in for Play Games' Achievement (com.google.android.gms.games.achievement), written from this app's callers:
   one achievement of the current player, as loaded through Games.Achievements.load. */
package com.google.android.gms.games.achievement;

public interface Achievement {

    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;

    String getAchievementId();

    int getState();

    /** Steps reached so far (incremental achievements; 0 for standard ones). */
    int getCurrentSteps();
}
