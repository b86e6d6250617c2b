/*
 * Fetches leaderboard data from the server and keeps leaderboard values in a preferences file
 * named "leaderboard". makeLeaderboardRequest sends the request through ApiHelper and parses the
 * JSON reply with Gson into a LeaderboardResponse. It stores the reply's timestamp, then runs
 * handleReset to detect a new week. When the week changed but no old rank arrived, it repeats the
 * request with the old-rank flag set, and hands the response to the callback only once no retry is
 * pending. The static shouldRetry flag and the preferences helper are shared by every caller.
 * Pending wins are kept as one JSON-encoded PendingWins object under a single key, which the last
 * two methods read, prune and extend.
 */
package com.solvavex.solitaire.leaderboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solvavex.async.IOnFinish;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.LocalizedStringDimension;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;
import com.solvavex.solitaire.leaderboard.model.LeaderboardPlayer;
import com.solvavex.solitaire.leaderboard.model.LeaderboardResponse;
import com.solvavex.solitaire.leaderboard.model.LeaderboardResponseV1;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.receivers.WeekResetReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;

public class LeaderboardApiHelper {

    /**
     * Cached helper, rebuilt by getSharedPrefs whenever it is null or reports no context; every
     * preference accessor below goes through it.
     */
    private static SharedPreferencesHelper sp;
    public static final String PREF_LAST_RANK = "last_rank";
    public static final String PREF_LAST_SCORE = "last_score";
    public static final String PREF_LAST_LDB_TS = "last_leaderboard_time_stamp";
    public static final String PREF_LAST_STATS_TS = "last_stats_time_stamp";
    public static final String PREF_LOCAL_WINS = "local_wins";
    public static final String PREF_ANIMATION_PLAYER_WINS = "animation_player_wins";
    public static final String PREF_ANIMATION_OPPONENT_WINS = "animation_opponent_wins";
    public static final LocalizedStringDimension TEXT_NOTIFICATION_RESET_GENERIC = new LocalizedStringDimension(DimensionId.text_leaderboard_reset_notification);
    /**
     * Shared by every makeLeaderboardRequest call. True means a new week was seen without an old
     * rank, so the next response must come from a repeated request.
     */
    public static final AtomicBoolean shouldRetry = new AtomicBoolean(false);

    public static SharedPreferences getSharedPrefs(Context context) {
        if (sp == null || !sp.hasContext()) {
            // The anonymous subclass overrides getFile so that all values land in the
            // "leaderboard" file.
            sp = new SharedPreferencesHelper(context) {
                @Override
                public String getFile() {
                    return "leaderboard";
                }
            };
        }
        return sp.getSharedPrefs();
    }

    /**
     * Serializes with a default Gson. Returns null for a null response, or when serialization
     * throws after the exception is reported.
     */
    public static String toString(LeaderboardResponse response) {
        String json = null;
        if (response != null) {
            try {
                Gson gson = new GsonBuilder()
                        .create();

                json = gson.toJson(response);
            } catch (Exception e) {
                AnalyticsHelper.logCrashlyticsException(e);
            }
        }
        return json;
    }


    /**
     * Turns the body's JSON object back into a string and parses it with get(String). A null
     * response or null body yields a new empty LeaderboardResponse rather than null.
     */
    public static LeaderboardResponse get(WebRequest.Response webResponse) {
        LeaderboardResponse response = new LeaderboardResponse();
        if (webResponse != null && webResponse.getJSON() != null) {
            String json = webResponse.getJSON().toString();

            response = LeaderboardApiHelper.get(json);
        }
        return response;
    }

    /**
     * Parses the server envelope LeaderboardResponseV1 and returns its data field. An empty
     * string, a missing data field or any parse exception (including a null envelope) all yield an
     * empty LeaderboardResponse, so callers always receive an object.
     */
    public static LeaderboardResponse get(String json) {
        LeaderboardResponse response = new LeaderboardResponse();
        if (TextUtils.isEmpty(json)) return response;
        try {
            Logger.d("response  = " + json);

            Gson gson = new GsonBuilder()
                    .create();

            LeaderboardResponseV1 responseV1 = gson.fromJson(json, LeaderboardResponseV1.class);
            LeaderboardResponse data = responseV1.data;
            if (data != null) response = data;

        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
            Logger.d("" + e.getMessage());
        }
        return response;
    }

    public static boolean isWeekExpired(Context context) {
        long resetTime = WeekResetReceiver.getResetTime(context);
        Logger.d("resetTime " + resetTime);
        // A stored value of 0 means no reset time is known. For example, resetTime 1000 with a
        // current time of 2000 returns true, while resetTime 0 returns false.
        return resetTime != 0 && resetTime < System.currentTimeMillis();
    }

    /**
     * @return True if a new week has started and the old rank is present
     */
    public static boolean handleReset(Context context, LeaderboardResponse response, AtomicBoolean shouldRetry) {
        boolean oldRankSupported = false;

        // A null response, a null context or the disabled week-reset feature each return false
        // without touching the retry flag or the stored week.
        if (response == null) {
            Logger.d(" no response " );
            return false;
        }
        if (context == null) {
            Logger.d(" no context " );
            return false;
        }
        if (!Config.enabled(FeatureDef.FT_LEADERBOARD_WEEK_RESET)) {
            Logger.d(" not enabled, returning " );
            return false;
        }

        // The server's remaining time is stored via setResetTime and the alarm is rescheduled, so
        // isWeekExpired and the alarm follow the server.
        if (response.getRemainingTime() != null) {
            WeekResetReceiver.setResetTime(context, response.getRemainingTime().intValue());
            WeekResetReceiver.setupAlarm(context);
        } else {
            Logger.d( "no remaining time" );
        }
        long week_number = response.getWeekNumber();
        long old_week_number = WeekResetReceiver.getWeekNumber(context);
        Logger.d( "week_number " + week_number + " old_week_number " + old_week_number);
        boolean isDifferent = week_number != old_week_number;
        Logger.d( "is week different " + isDifferent);

        // The old rank counts only on a new week and only when it carries both a rank and a score.
        oldRankSupported = isDifferent && response.getOldRank() != null && response.getOldRank().hasRankAndScore();
        Logger.d("is old rank present " + oldRankSupported);
        // The stored week advances only when the old rank arrived or this is already the retry.
        // For example, with stored week 5 and response week 6 but no old rank, shouldRetry is set
        // and 5 is kept. The retried response is then again seen as different and commits 6
        // whatever it holds, so each week change causes at most one retry.
        if (isDifferent) {
            if (oldRankSupported || shouldRetry.get()) {
                WeekResetReceiver.setWeekNumber(context, week_number);
                shouldRetry.set(false);
            } else {
                shouldRetry.set(true);
            }
        } else {
            // The same week clears any leftover retry flag.
            shouldRetry.set(false);
        }
        return oldRankSupported;
    }

    /**
     * above and below are passed through unchanged. A result that is not a WebRequest.Response is
     * treated as an empty LeaderboardResponse. cb receives the parsed response only when no retry
     * is pending.
     */
    public static void makeLeaderboardRequest(final Context context, final String sessionId, final String fbId, final int above, final int below, final boolean oldRankRequest, final IOnFinish<LeaderboardResponse> cb) {
        ApiHelper.makeLeaderboardRequest(context, sessionId, fbId, above, below, oldRankRequest, new IOnFinish() {
            @Override
            public void onFinish(Object o) {
                LeaderboardResponse ldbResponse = new LeaderboardResponse();
                if (o instanceof WebRequest.Response) {
                    WebRequest.Response response = (WebRequest.Response) o;

                    ldbResponse = LeaderboardApiHelper.get(response);
                    // The reply's timestamp is cached for getLeaderboardTimestamp before reset
                    // handling runs.
                    LeaderboardApiHelper.setLeaderboardTimestamp(context, ldbResponse.getTimeStamp());
                    if (response.getStatus() != WebRequest.Response.Status.OK) {
                    }
                }
                // A true result guarantees getOldRank is non-null here. The old rank and score are
                // saved as the pending reset, and a reset notification is shown.
                if (handleReset(context, ldbResponse, shouldRetry)) {
                    setPendingReset(context, String.valueOf(ldbResponse.getOldRank().getRank()), String.valueOf(ldbResponse.getOldRank().getScore()));
                    WeekResetReceiver.doNotify(context, TEXT_NOTIFICATION_RESET_GENERIC.get(context), EventDefinitions.LabelNotification.leaderboard_reset);
                }
                if (shouldRetry.get()) {
                    // Reuses this same callback with oldRankRequest forced to true, so the second
                    // response passes through this logic again. handleReset then clears
                    // shouldRetry and the chain ends with cb.
                    ApiHelper.makeLeaderboardRequest(context, sessionId, fbId, above, below, true, this);
                } else {
                    if (cb != null)
                        cb.onFinish(ldbResponse);
                }
            }
        });
    }

    /**
     * Both values are stored as strings; getPendingReset reads them back with "-1" marking a value
     * that was never stored.
     */
    public static void setPendingReset(Context context, String oldRank, String oldScore) {
        getSharedPrefs(context).edit().putString(PREF_LAST_RANK, oldRank).apply();
        getSharedPrefs(context).edit().putString(PREF_LAST_SCORE, oldScore).apply();
    }

    public static LeaderboardPlayer getPendingReset(Context context) {
        // Returns a fresh player with rank and score "-1" when no reset has been stored.
        LeaderboardPlayer player = new LeaderboardPlayer();
        player.setRank(getSharedPrefs(context).getString(PREF_LAST_RANK, "-1"));
        player.setScore(getSharedPrefs(context).getString(PREF_LAST_SCORE, "-1"));
        return player;
    }

    public static void checkResetInBackground(final Context context, final IOnFinish<LeaderboardResponse> cb) {
        final User user = new User(context);
        // Asks for zero rows above and below with the old-rank flag on, using the stored user's
        // session and Facebook id. The reply goes through the same reset handling.
        makeLeaderboardRequest(context, user.getSessionId(), user.getFacebookId(), 0, 0, true, cb);
    }

    public static void setLeaderboardTimestamp(Context context, long timeStamp) {
        // Leaderboard and stats timestamps read back as 0 when never stored.
        getSharedPrefs(context).edit().putLong(PREF_LAST_LDB_TS, timeStamp).apply();
    }

    public static long getLeaderboardTimestamp(Context context) {
        return getSharedPrefs(context).getLong(PREF_LAST_LDB_TS, 0);
    }

    public static void setLeaderboardLocalWins(Context context,String ts) {
        // Holds the JSON form of PendingWins written by cachePendingWins and getPendingWins; ""
        // means nothing is stored.
        getSharedPrefs(context).edit().putString(PREF_LOCAL_WINS, ts).apply();
    }

    public static String getLeaderboardLocalWins(Context context) {
        return getSharedPrefs(context).getString(PREF_LOCAL_WINS, "");
    }

    public static void setStatsTimestamp(Context context, long timeStamp) {
        getSharedPrefs(context).edit().putLong(PREF_LAST_STATS_TS, timeStamp).apply();
    }

    public static long getStatsTimestamp(Context context) {
        return getSharedPrefs(context).getLong(PREF_LAST_STATS_TS, 0);
    }


    public static void setAnimationPlayerWins(Context context, int wins) {
        // Animation win counts read back as 0 when never stored.
        getSharedPrefs(context).edit().putInt(PREF_ANIMATION_PLAYER_WINS, wins).apply();
    }

    public static int getAnimationPlayerWins(Context context) {
        return getSharedPrefs(context).getInt(PREF_ANIMATION_PLAYER_WINS, 0);
    }

    public static void setAnimationOpponentWins(Context context, int wins) {
        getSharedPrefs(context).edit().putInt(PREF_ANIMATION_OPPONENT_WINS, wins).apply();
    }

    public static int getAnimationOpponentWins(Context context) {
        return getSharedPrefs(context).getInt(PREF_ANIMATION_OPPONENT_WINS, 0);
    }



    /**
     * Returns the locally stored wins newer than the provided timestamp.
     * Stored wins older than the timestamp are removed from local storage.
     */
    public static int getPendingWins(Context context, long newTs) {
        String json = LeaderboardApiHelper.getLeaderboardLocalWins(context);
        int wins = 0;
        // An empty stored string returns 0 without parsing. Any parse failure is reported and also
        // yields 0.
        try {
            if (TextUtils.isEmpty(json)) {
            } else {
                LeaderboardResponse.PendingWins pw = new GsonBuilder()
                        .create()
                        .fromJson(json, LeaderboardResponse.PendingWins.class);
                // Storage is rewritten only when deleteOlderThan reports a removal, so a plain
                // read causes no write.
                if (pw.deleteOlderThan(newTs)) {
                    // something was deleted - we should re-write the local storage
                    json = new GsonBuilder()
                            .create()
                            .toJson(pw, LeaderboardResponse.PendingWins.class);

                    Logger.d("saving " + json);
                    setLeaderboardLocalWins(context, json);
                }
                // Counted from the pruned object.
                wins = pw.getWinsNewerThan(newTs);
            }
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
        return wins;
    }

    /**
     * Loads the stored PendingWins, or starts a new one when nothing is stored. It then adds wins
     * under newTs and writes the whole object back as JSON. If parsing fails, the exception is
     * reported, nothing is saved and these wins are not recorded.
     */
    public static void cachePendingWins(Context context, long newTs, int wins) {
        String json = LeaderboardApiHelper.getLeaderboardLocalWins(context);
        try {
            LeaderboardResponse.PendingWins pw;
            if (TextUtils.isEmpty(json)) {
                pw = new LeaderboardResponse.PendingWins();
            } else {
                pw = new GsonBuilder()
                        .create()
                        .fromJson(json, LeaderboardResponse.PendingWins.class);
            }

            pw.addWins(newTs, wins);
            json = new GsonBuilder()
                    .create()
                    .toJson(pw, LeaderboardResponse.PendingWins.class);

            Logger.d("saving " + json);
            setLeaderboardLocalWins(context, json);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }
}
