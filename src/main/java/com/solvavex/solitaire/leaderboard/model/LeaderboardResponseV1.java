/*
 * JSON-shaped envelope whose data field holds the leaderboard response.
 */
package com.solvavex.solitaire.leaderboard.model;

public class LeaderboardResponseV1
{
    public LeaderboardResponse data;
}
