/*
 * Keeps pending game results as one JSON-serialised GameResults in a single entry of the
 * StatsCache preference file, using Gson in both directions. savePending appends one game, up to a
 * cap of MAX_GAMES. loadPending takes the stored list and writes an empty one in its place. A
 * static flag remembers whether anything is pending, so hasCachedResults can answer without
 * reading storage.
 */
package com.solvavex.solitaire.social.parse;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.tourney.stats.GameResults;

import net.zenvevik.android.utils.Logger;

/**
 * Stores pending game results in shared preferences.
 */
public class ResultsCache {
    public static final String FILE = "StatsCache";
    public static final String LIST = "StatsList";
    public static final String PENDING = "PendingGameResults";
    public static final int MAX_GAMES = 50;
    private static boolean hasCache = false;

    /**
     * Removes the results from storage as soon as they are read, so the returned object is the
     * only copy left.
     */
    public static GameResults loadPending(Context c) throws Exception {
        GameResults g = getPending(c);
        save(c, new GameResults());
        return g;
    }

    public static GameResults getPending(Context c) throws Exception {
        String s = c.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(PENDING, "");
        Gson gson = new GsonBuilder().create();

        if (!TextUtils.isEmpty(s)) {
            return gson.fromJson(s, GameResults.class);
        } else {
            return new GameResults();
        }
    }

    public static void save(Context c, GameResults g) {
        Logger.d("save pending size " + g.count());
        Gson gson = new GsonBuilder().create();
        String s = gson.toJson(g);
        SharedPreferences sp = c.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        sp.edit().putString(PENDING, s).apply();
        // The flag follows the last write, so saving an empty list clears it.
        hasCache = g.count() > 0;
    }

    /**
     * @return Total the cache contains
     */
    public static int savePending(Context c, GameResultEvent game) throws Exception {
        Logger.d("save " + game.getGameStatus() + " round " + game.getRound());
        GameResults g = getPending(c);
        if (g == null)
            g = new GameResults();

        // At the cap the game is dropped without writing; for example, with 50 stored the call
        // returns 50 and storage is unchanged.
        if (g.count() >= MAX_GAMES) {
            //do nothing;
        } else {
            g.addGame(game);
            save(c, g);
        }
        return g.count();
    }

    /**
     * Reads only the in-memory flag, which starts false in each process until save or the Context
     * overload sets it.
     */
    public static boolean hasCachedResults() {
        return hasCache;
    }

    public static boolean hasCachedResults(Context c) {
        // Storage is read only while the flag is false; once it is true it stays so until a save
        // writes an empty list. A read failure is printed and leaves the flag false.
        if (!hasCache) {
            try {
                hasCache = getPending(c).count() > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return hasCache;
        }

        return hasCache;
    }

}
