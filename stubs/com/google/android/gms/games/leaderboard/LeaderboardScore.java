/* Stand-in for Play Games' LeaderboardScore (com.google.android.gms.games.leaderboard), written from this app's
   callers: the current player's score on a leaderboard. */
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {

    long getRawScore();
}
