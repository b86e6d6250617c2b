/*
 * Carries the result of one leaderboard fetch: the player rows, server metadata such as remaining
 * time, cache flag, status, reward, week and previous rank, and a locally set timestamp. Accessors
 * shield callers from nulls: getPlayers returns an empty array instead of null, and reward and
 * week fall back to 0. getCurrentPlayer finds the user's own row with up to three ordered
 * searches. The nested PendingWins keeps timestamped batches of wins so that locally counted wins
 * can be summed and pruned against a cutoff time.
 */
package com.solvavex.solitaire.leaderboard.model;

import android.text.TextUtils;

import com.solvavex.solitaire.models.User;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.utils.Logger;

@SuppressWarnings("unused")
public class LeaderboardResponse
{
    /**
     * Defaults to false and changes only through setMobileCache.
     */
    boolean mobileCache;
    /**
     * Private and set only through setTimeStamp, so it is a locally recorded time rather than part
     * of the server metadata fields.
     */
    private long timestamp;
    LeaderboardPlayer[] players;
    Long remainingTime;
    Boolean cached;
    Integer status;
    Integer magicReward;
    Integer week_number;
    LeaderboardPlayer old_rank;

    public LeaderboardResponse()
    {
    }

    public void setPlayers(LeaderboardPlayer[] players)
    {
        this.players = players;
    }

    public boolean isMobileCache()
    {
        return mobileCache;
    }

    public void setMobileCache(boolean mobileCache)
    {
        this.mobileCache = mobileCache;
    }

    /**
     * False for a null array, an empty array, or any null element. For example, [p, null] gives
     * false, and callers can use this before loops that call methods on each player.
     */
    public boolean hasData()
    {
        boolean hasData = false;
        if (players != null && players.length > 0)
        {
            hasData = true;
        }

        if (hasData)
        {
            for (LeaderboardPlayer player : players)
            {
                if (player == null)
                {
                    hasData = false;
                    break;
                }
            }
        }
        return hasData;
    }

    /**
     * Returns the stored array itself, not a copy, so changes to its elements are seen by this
     * response.
     */
    public LeaderboardPlayer[] getPlayers()
    {
        LeaderboardPlayer[] localPlayers;

        if (this.players != null)
        {
            localPlayers = this.players;
        }
        else
        {
            localPlayers = new LeaderboardPlayer[0];
        }
        return localPlayers;
    }

    /**
     * True unless some player is marked above or below. An empty player list therefore counts as a
     * top leaderboard.
     */
    public boolean isTopLeaderboard()
    {
        boolean isTop = true;
        for (LeaderboardPlayer player : getPlayers())
        {
            if (player.getRankType() == LeaderboardPlayer.RankType.above
                    || player.getRankType() == LeaderboardPlayer.RankType.below)
            {
                isTop = false;
                break;
            }
        }
        return isTop;
    }

    public Long getRemainingTime()
    {
        return remainingTime;
    }

    public Boolean getCached()
    {
        return cached;
    }

    public Integer getStatus()
    {
        return status;
    }

    /**
     * Searches in priority order: first a row flagged current, then a Facebook id match, then the
     * session id against the row UUID. Each later pass runs only if the earlier ones found
     * nothing, and the first match wins. activePlayer must be non-null; the result is null if no
     * row matches.
     */
    public LeaderboardPlayer getCurrentPlayer(User activePlayer)
    {
        LeaderboardPlayer currentPlayer = null;
        for (LeaderboardPlayer player : getPlayers())
        {
            if (player.getRankType() == LeaderboardPlayer.RankType.current)
            {
                currentPlayer = player;
                break;
            }
        }

        if (currentPlayer == null)
        {
            for (LeaderboardPlayer player : getPlayers())
            {
                // Both ids must be non-empty, so two rows that both lack a Facebook id never match
                // each other.
                if (!TextUtils.isEmpty(player.getFacebookId()) && !TextUtils.isEmpty(activePlayer.getFacebookId())
                        && activePlayer.getFacebookId().equals(player.getFacebookId()))
                {
                    currentPlayer = player;
                    break;
                }
            }
        }

        if (currentPlayer == null)
        {
            for (LeaderboardPlayer player : getPlayers())
            {
                // The user's session id is compared against the row's UUID.
                if (!TextUtils.isEmpty(player.getUUID()) && !TextUtils.isEmpty(activePlayer.getSessionId())
                        && activePlayer.getSessionId().equals(player.getUUID()))
                {
                    currentPlayer = player;
                    break;
                }
            }
        }

        return currentPlayer;
    }

    /**
     * Reads players directly rather than through getPlayers, so players must be non-null whenever
     * newPlayer is. Matching uses equals, which LeaderboardPlayer does not override in its shown
     * code, so only the same instance matches.
     */
    public int indexOf(LeaderboardPlayer newPlayer)
    {
        int index = -1;
        if (newPlayer != null)
        {
            for (int i = 0; i < players.length; i++)
            {
                LeaderboardPlayer player = players[i];
                if (newPlayer.equals(player))
                {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * A missing reward reads as 0.
     */
    public int getMagicReward()
    {
        return (magicReward != null) ? magicReward : 0;
    }

    public int getWeekNumber()
    {
        return (week_number != null) ? week_number : 0;
    }

    public LeaderboardPlayer getOldRank()
    {
        return old_rank;
    }

    public long getTimeStamp()
    {
        return timestamp;
    }

    public void setTimeStamp(long timeStamp)
    {
        this.timestamp = timeStamp;
    }

    public void setOldRank(LeaderboardPlayer old_rank)
    {
        this.old_rank = old_rank;
    }

    /**
     * One batch of wins together with the time it was recorded.
     */
    public static class CachedLocalWins
    {
        int wins;
        long timestamp;

        public int getWins()
        {
            return wins;
        }

        public void setWins(int wins)
        {
            this.wins = wins;
        }

        public long getTimestamp()
        {
            return timestamp;
        }

        public void setTimestamp(long timestamp)
        {
            this.timestamp = timestamp;
        }

        @Override
        public String toString()
        {
            return "wins " + wins + " ts " + timestamp;
        }
    }

    /**
     * An ordered list of win batches. The list is created lazily by addWins, and both query
     * methods treat a null list as empty.
     */
    public static class PendingWins
    {
        List<CachedLocalWins> cachedLocalWins;

        public List<CachedLocalWins> getCachedLocalWins()
        {
            return cachedLocalWins;
        }

        public void setCachedLocalWins(List<CachedLocalWins> cachedLocalWins)
        {
            this.cachedLocalWins = cachedLocalWins;
        }

        /**
         * Collects the matches first and removes them afterwards, which avoids changing the list
         * while the for-each loop walks it. Uses a strict less-than, so an entry exactly at the
         * cutoff is kept. Returns true if anything was removed.
         */
        public boolean deleteOlderThan(long timestamp)
        {
            boolean hasRemoved = false;
            if (cachedLocalWins != null)
            {
                Logger.d(cachedLocalWins);
                List<CachedLocalWins> cachedLocalWinsToRemove = new ArrayList<>();
                for (CachedLocalWins c : cachedLocalWins)
                {
                    if (c.getTimestamp() < timestamp)
                    {
                        cachedLocalWinsToRemove.add(c);
                    }
                }
                Logger.d("removing " + cachedLocalWinsToRemove);
                hasRemoved = cachedLocalWins.removeAll(cachedLocalWinsToRemove);
            }
            return hasRemoved;
        }

        /**
         * Uses a strict greater-than. With entries (100,2), (200,3) and (300,1), a cutoff of 200
         * returns 1; deleteOlderThan(200) would drop only (100,2), so the entry at exactly 200 is
         * neither counted nor deleted.
         */
        public int getWinsNewerThan(long timestamp)
        {
            int localWins = 0;
            if (cachedLocalWins != null)
            {
                Logger.d(cachedLocalWins);
                for (CachedLocalWins c : cachedLocalWins)
                {
                    if (c.getTimestamp() > timestamp)
                    {
                        localWins = localWins + c.getWins();
                    }
                }
            }
            return localWins;
        }

        /**
         * Each call appends a new entry, so two batches with the same timestamp stay as separate
         * entries.
         */
        public void addWins(long timestamp, int wins)
        {
            if (cachedLocalWins == null)
            {
                cachedLocalWins = new ArrayList<>();
            }
            CachedLocalWins cachedWin = new CachedLocalWins();
            cachedWin.setTimestamp(timestamp);
            cachedWin.setWins(wins);
            cachedLocalWins.add(cachedWin);
        }
    }
}
