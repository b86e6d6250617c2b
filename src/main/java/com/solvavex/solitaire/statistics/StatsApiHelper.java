/*
 * Fetches the player's statistics from the stats API and gives the caller a map from StatsKey
 * names to integer counts. make reads the session and Facebook IDs from User, issues the GET
 * through ApiHelper and parses the response JSON in the callback. If that parse yields nothing, it
 * reparses the cached response stored under the statistics key for the same IDs. Parsing keeps
 * only fields under data.stats whose names match a StatsKey constant, and a parse error leaves an
 * empty or partial map rather than failing. Whenever the callback is invoked, it receives a
 * non-null map.
 */
package com.solvavex.solitaire.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.solvavex.async.IOnFinish;
import com.solvavex.async.volley.VolleyHelper;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.models.User;

import java.util.HashMap;
import java.util.Map;

import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;

import org.json.JSONObject;

public class StatsApiHelper {
    public static final String KEY_STATS = "stats";
    public static final String KEY_DATA = "data";

    static Map<String, Integer> sTitleMap = new HashMap<String, Integer>();

    public static boolean make(final Context context, final IOnFinish<Map<String, Integer>> cb) {
        User user = new User(context);

        final String sessionId = user.getSessionId();
        final String fbId = user.getFacebookId();

        // Returns ApiHelper's boolean result directly; the statistics arrive later through cb.
        return ApiHelper.makeStatsApiGET(context, sessionId, fbId, new IOnFinish() {
            @Override
            public void onFinish(Object response) {
                Map<String, Integer> result = null;
                if (response instanceof WebRequest.Response) {
                    WebRequest.Response webResponse = (WebRequest.Response) response;

                    // get returns a map in every branch, so result is non-null at the isEmpty
                    // check.
                    result = StatsApiHelper.get(webResponse);

                    // fall back to the cached response when the live one has no stats
                    if (result.isEmpty()) {
                        // Looked up under the same session and Facebook IDs the request used.
                        result = StatsApiHelper.get(
                                VolleyHelper.getCached(context,
                                        ApiHelper.getStatisticsKey(sessionId, fbId)));
                    }

                    if (webResponse.getStatus() != WebRequest.Response.Status.OK) {

                    }
                }
                if (cb != null) {
                    // A response of any other type leaves result null, which becomes an empty map
                    // here.
                    cb.onFinish(result == null ? new HashMap<String, Integer>() : result);
                }
            }
        });
    }

    private static Map<String, Integer> get(WebRequest.Response response) {
        // A missing response, missing JSON or empty JSON text yields an empty map without parsing.
        if (response != null && response.getJSON() != null && !TextUtils.isEmpty(response.getJSON().toString())) {
            return StatsApiHelper.get(response.getJSON().toString());
        } else {
            return new HashMap<String, Integer>();
        }
    }

    private static Map<String, Integer> get(String response) {
        Logger.d("response  = " + response);
        Map<String, Integer> result = new HashMap<String, Integer>();

        try {
            JSONObject json = new JSONObject(response);

            // Without a data field the result stays empty; with data but no stats object,
            // getJSONObject throws and the catch returns the empty map.
            if (json.has(KEY_DATA)) {
                JSONObject stats = json
                        .getJSONObject(KEY_DATA)
                        .getJSONObject(KEY_STATS);

                // Iterating the enum keeps only known fields: for example
                // {"data":{"stats":{"games_won":3,"other":1}}} gives {games_won=3}.
                for (StatsKey key : StatsKey.values()) {
                    String name = key.name();
                    if (stats.has(name)) {
                        result.put(name, stats.getInt(name));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Constant names must match the JSON field names exactly, because name() is the lookup key;
     * each constant carries the string resource used as its label.
     */
    public enum StatsKey {
        tourneys_played(R.string.stats_total_tourneys_played),
        tourneys_won(R.string.stats_total_tourneys_won),
        tourneys_played_week_0(R.string.stats_played_tourneys_this_week),
        tourneys_won_week_0(R.string.stats_won_tourneys_this_week),
        tourneys_played_week_1(R.string.stats_played_tourneys_last_week),
        tourneys_won_week_1(R.string.stats_won_tourneys_last_week),
        tourneys_played_month_0(R.string.stats_played_tourneys_this_month),
        tourneys_won_month_0(R.string.stats_won_tourneys_this_month),
        tourneys_played_month_1(R.string.stats_played_tourneys_last_month),
        tourneys_won_month_1(R.string.stats_won_tourneys_last_month),
        games_played(R.string.stats_total_games_played),
        games_won(R.string.stats_total_games_won),
        games_won_4k(R.string.stats_total_games_won_4k),;

        StatsKey(int resId) {
            this.resId = resId;
        }

        private int resId;

        public int getResId() {
            return resId;
        }
    }
}
