/* Stand-in for Play Games' LeaderboardVariant (com.google.android.gms.games.leaderboard), written from this app's
   callers: the time span and collection constants passed to Leaderboards.loadCurrentPlayerLeaderboardScore. */
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {

    int TIME_SPAN_ALL_TIME = 2;

    int COLLECTION_PUBLIC = 0;
}
