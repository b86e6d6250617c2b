/*
 * Holds one leaderboard row whose rank and score arrive as strings and are parsed on each read.
 * Missing or unparsable values come back as -1, with parse failures logged through
 * AnalyticsHelper. hasRankAndScore depends on that -1 sentinel, and isCurrent depends on the rank
 * type.
 */
package com.solvavex.solitaire.leaderboard.model;

import com.solvavex.solitaire.analytics.AnalyticsHelper;

@SuppressWarnings("unused")
public class LeaderboardPlayer
{

	public enum RankType {
		top, current, above, below
	}

	RankType rankType;

	String fbID;
	String uuid;
	String rank;
	String score;
	String displayName;

	/**
	 * Unlike the outer getScore, Rank.getScore returns 0 for a null score and -1 only when parsing
	 * fails.
	 */
	class Rank
	{
		RankType rankType;
		String score;

		public RankType getRankType()
		{
			return rankType;
		}

		public Integer getScore()
		{
			Integer scoreInt;
			if (score == null)
			{
				scoreInt = 0;
			}
			else
			{
				try
				{
					scoreInt = Integer.parseInt(score);
				}
				catch (NumberFormatException ex)
				{
					AnalyticsHelper.logCrashlyticsException(ex);
					scoreInt = -1;
				}
			}

			return scoreInt;
		}
	}

	public LeaderboardPlayer()
	{

	}

	/**
	 * Example: "12" gives 12, while null gives -1 and "abc" gives -1 after logging the exception.
	 */
	public long getRank()
	{
		long rankLong = -1;
		if (rank != null)
		{
			try
			{
				rankLong = Long.parseLong(rank);
			}
			catch (NumberFormatException ex)
			{
				AnalyticsHelper.logCrashlyticsException(ex);
			}
		}
		return rankLong;
	}

	public String getUUID()
	{
		return uuid;
	}

	/**
	 * A value outside int range, such as "3000000000", throws NumberFormatException and so also
	 * yields -1.
	 */
	public int getScore()
	{
		int scoreInt = -1;
		if (score != null)
		{
			try
			{
				scoreInt = Integer.parseInt(score);
			}
			catch (NumberFormatException ex)
			{
				AnalyticsHelper.logCrashlyticsException(ex);
			}
		}
		return scoreInt;
	}

	public RankType getRankType()
	{
		return rankType;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getFacebookId()
	{
		return fbID;
	}

	public boolean isCurrent()
	{
		boolean current;
		current = this.rankType == RankType.current;

		return current;
	}

	public void setRank(String rank)
	{
		this.rank = rank;
	}

	public void setScore(String score)
	{
		this.score = score;
	}

	/**
	 * True only when both values parse to zero or more. Rank "0" with score "0" passes, but a null
	 * or garbled field fails.
	 */
	public boolean hasRankAndScore()
	{
		boolean hasRankAndScore = false;
		if (getScore() >= 0 && getRank() >= 0)
		{
			hasRankAndScore = true;
		}
		return hasRankAndScore;
	}

	public void setRankType(RankType rankType)
	{
		this.rankType = rankType;
	}

	/**
	 * Prints the raw strings, not the parsed numbers.
	 */
	@Override public String toString()
	{
		return "rT " + rankType + " rank " + rank + " score " + score + " name " + displayName + " fb " + fbID;
	}
}
