/*
 * Sends finished-game statistics for the current user session to a stats API through ApiHelper,
 * and keeps them in a local games database when a send is skipped or fails. It listens on the
 * global event bus. A game result sends the stored games together with the new one, and a Facebook
 * login flushes stored games or posts an empty result. After a successful game send, older stored
 * session ids go into pendingSessions and a StatsEvent is posted, whose ttl limits how many of
 * those sessions are then sent one by one. Server replies are parsed into the inner Result before
 * each listener acts on them. onCreate must register the handler before any event reaches it.
 */
package com.solvavex.solitaire.tourney.stats;

import android.content.Context;
import android.text.TextUtils;

import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.events.StatsEvent;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.leaderboard.LeaderboardApiHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.modules.IModule;
import com.solvavex.solitaire.social.facebook.FacebookHelper;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.ConnectivityUtils;
import net.zenvevik.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsHandler implements IModule {
    /**
     * Cap on stored results per session: once countStoredGameResults reaches 50, storeResults
     * drops each further game for that session.
     */
    public static final int MAX_STORED_GAMES = 50;
    /**
     * Starting ttl of the StatsEvent posted after a successful game send, so at most three older
     * sessions are sent: ttl 3 sends one session with ttl 2, its success posts 2, which sends
     * another with 1, then one with 0, and a StatsEvent with ttl 0 is ignored.
     */
    public static final int MAX_OLDER_SESSIONS_HANDLED = 3;
    /**
     * Held weakly so this module does not keep the Context alive; every entry point reads it
     * through getContext and returns early when it has been released.
     */
    WeakReference<Context> context;
    /**
     * Older session ids waiting to be sent, consumed from the front by onPendingSession; set to
     * null on errors, which ends the chain because onPendingSession then does nothing.
     */
    List<String> pendingSessions;

    public StatsHandler(Context context) {
        this.context = new WeakReference<>(context);
    }

    @Subscribe
    public void onUserDetails(UserDetailsChangedEvent ev) {
        // Only Facebook-sent events are handled; this class re-posts UserDetailsChangedEvent with
        // itself as sender, so those posts are ignored here and cannot loop.
        if (ev.sender instanceof FacebookHelper) {
            Logger.d("userDetails fb " + ev.getFacebookId());
            // upload any pending data upon successful FB login
            if (!TextUtils.isEmpty(ev.getFacebookId())
                    && Config.enabled(FeatureDef.FT_STATS_SEND_EMPTY_ON_FB_LOGIN)
                    && Config.enabled(FeatureDef.FT_LEADERBOAR_API)) {
                Context context = getContext();
                if (context == null) {
                    Logger.d("context released, returning");
                    return;
                }
                GamesDbHelper dbHelper = new GamesDbHelper(context);
                // cleanup old database records
                dbHelper.cleanOldRecords();
                User user = new User(context);
                String sessionId = user.getSessionId();
                EventDefinitions.PayingStatus status = MagicHelper.getStatus(context);
                GameResults gameResults = dbHelper.getGameResults(sessionId);
                // Stored games are sent with ttl 0, so no older sessions follow, and with
                // forceSend true, which skips the feature-flag checks in doNotSendReason but not
                // the network check.
                boolean hadStoredGames = gameResults.count() > 0;
                if (hadStoredGames) {
                    handleSessionId(sessionId, 0, true);
                } else {
                    // With nothing stored, the empty result goes straight to ApiHelper, bypassing
                    // both doNotSendReason (which would reject a count of zero) and the
                    // connectivity check in handleGameResults.
                    ApiHelper.makeStatsApiPost(context, sessionId, gameResults, status, new WebRequest.WebRequestListener() {
                        @Override
                        public void onRequestSuccessful(WebRequest.Response response) {
                            Object obj = response.getJSON();
                            Logger.d("resp: " + response.getResponseCode() + " " + obj);
                            Result r = get(obj);
                            switch (r.getStatus()) {
                                case ERROR:
                                    Logger.d("empty game result ERROR ");
                                    break;
                                case SUCCESS:
                                    Logger.d("empty game result sent successfully");
                                    GlobalEventBus.get().post(new UserDetailsChangedEvent(StatsHandler.this, true));
                                    break;
                                default:
                                    break;
                            }
                            // Runs for every parsed status, including NULL, so any chain of
                            // pending sessions stops after this reply.
                            setPendingSessionIds(null);
                        }

                        @Override
                        public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                            Logger.d("mobile-stats failed, saving game results in db code: " + status);
                            setPendingSessionIds(null);
                        }
                    });
                }
            }
        }
    }

    // handle previous sessions stats
    @Subscribe
    public void onPendingSession(StatsEvent ev) {
        // Each event sends one session taken from the front of the list and passes on ttl minus
        // one; the chain goes on only if that send succeeds and deletes rows.
        if (ev.getTtl() > 0 && pendingSessions != null && pendingSessions.size() > 0) {
            handleSessionId(pendingSessions.remove(0), ev.getTtl() - 1);
        }
    }

    @Subscribe
    public void onGameResult(GameResultEvent gre) {
        if (gre.isSyncResults()) {
            handleGameEvent(gre);
        }
    }

    /**
     * Same as the six-argument overload with forceSend false, so doNotSendReason can block the
     * send.
     */
    public void handleGameResults(GameResults gameResults, final GamesDbHelper dbHelper, final String sessionId, Context context, final WebRequest.WebRequestListener listener) {
        handleGameResults(gameResults, dbHelper, sessionId, context, listener, false);
    }

    /**
     * Each path ends in the listener: a blocked or offline send calls onError with TIMEOUT and a
     * null response, so listeners must not use the response there. dbHelper is closed only on the
     * path that starts a request; forceSend overrides only doNotSendReason.
     */
    public void handleGameResults(GameResults gameResults, final GamesDbHelper dbHelper, final String sessionId, Context context, final WebRequest.WebRequestListener listener, boolean forceSend) {
        EventDefinitions.PayingStatus status = MagicHelper.getStatus(context);
        String reason = doNotSendReason(gameResults);
        if (!forceSend && reason != null) {
            Logger.d(reason);
            listener.onError(WebRequest.Response.Status.TIMEOUT, null);
        } else if (!ConnectivityUtils.hasNetworkConnection(context)) {
            Logger.d("No Network connection");
            listener.onError(WebRequest.Response.Status.TIMEOUT, null);
        } else {
            ApiHelper.makeStatsApiPost(context, sessionId, gameResults, status, listener);
            dbHelper.close();
        }
    }

    public void handleSessionId(final String sessionId, final int ttl) {
        handleSessionId(sessionId, ttl, false);
    }

    /**
     * Sends the games stored under sessionId; the ttl it receives is reused unchanged in the
     * StatsEvent posted on success.
     */
    public void handleSessionId(final String sessionId, final int ttl, final boolean forceSend) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        final GamesDbHelper dbHelper = new GamesDbHelper(context);
        final GameResults gameResults = dbHelper.getGameResults(sessionId);
        handleGameResults(gameResults, dbHelper, sessionId, context, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                Object obj = response.getJSON();
                Logger.d("resp: " + response.getResponseCode() + " " + obj);
                Result r = get(obj);
                switch (r.getStatus()) {
                    case ERROR:
                        setPendingSessionIds(null);
                        GoogleAnalyticsHandler.trackApiCall(EventDefinitions.ActionSync.fail, gameResults.count());
                        break;
                    case SUCCESS:
                        // Stored rows are removed only after a SUCCESS reply, and the next pending
                        // session is tried only if at least one row was deleted.
                        if (dbHelper.deleteGameResults(sessionId) > 0) {
                            GoogleAnalyticsHandler.trackApiCall(EventDefinitions.ActionSync.sync, gameResults.count());
                            GlobalEventBus.get().post(new StatsEvent(StatsHandler.this, ttl));
                        }
                        // Posted on every SUCCESS, even when nothing was deleted, so listeners
                        // learn that user stats changed.
                        GlobalEventBus.get().post(new UserDetailsChangedEvent(StatsHandler.this, true));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                Logger.d("mobile-stats failed, saving game results in db code: " + status);
                // A blocked, offline or failed send leaves the session's rows in the database and
                // stops the pending chain.
                setPendingSessionIds(null);
            }
        }, forceSend);
    }

    /**
     * Called for each GameResultEvent whose isSyncResults is true; old records are cleaned before
     * the current session's results are read.
     */
    public void handleGameEvent(final GameResultEvent gameEvent) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        final GamesDbHelper dbHelper = new GamesDbHelper(context);
        // cleanup old database records
        dbHelper.cleanOldRecords();
        User user = new User(context);
        final String sessionId = user.getSessionId();
        // With results-only-on-tourney-end enabled, a game that does not end a tourney is only
        // stored (subject to the cap) and nothing is sent.
        if (Config.enabled(FeatureDef.FT_STATS_SEND_RESULTS_ONLY_ON_TOURNEY_END)
                && !gameEvent.isTourneyEnd()) {
            storeResults(dbHelper, gameEvent, sessionId);
            Logger.d("Stats on tourney end is active but game is not tourney end");
        } else {
            // The new game is added in memory and not written first; it is written to the database
            // only if the send fails or returns ERROR.
            final GameResults gameResults = dbHelper.getGameResults(sessionId);
            final boolean hadStoredGames = gameResults.count() > 0;
            gameResults.addGame(gameEvent);
            handleGameResults(gameResults, dbHelper, sessionId, context, new WebRequest.WebRequestListener() {
                @Override
                public void onRequestSuccessful(WebRequest.Response response) {
                    Object obj = response.getJSON();
                    Logger.d("resp: " + response.getResponseCode() + " " + obj);
                    Result r = get(obj);
                    switch (r.getStatus()) {
                        case ERROR:
                            storeResults(dbHelper, gameEvent, sessionId);
                            GoogleAnalyticsHandler.trackApiCall(EventDefinitions.ActionSync.sync, gameResults.count());
                            break;
                        case SUCCESS:
                            // Stored rows are deleted only when some existed before this game; the
                            // new game itself was never written, so there is nothing more to
                            // remove.
                            if (hadStoredGames) {
                                dbHelper.deleteGameResults(sessionId);
                            }
                            // handle previous session IDs if there is a stored session ID
                            setPendingSessionIds(dbHelper.getSessionIds());
                            GlobalEventBus.get().post(new StatsEvent(StatsHandler.this, MAX_OLDER_SESSIONS_HANDLED));
                            GoogleAnalyticsHandler.trackApiCall(EventDefinitions.ActionSync.sync, gameResults.count());
                            GlobalEventBus.get().post(new UserDetailsChangedEvent(StatsHandler.this, true));
                            // get sets timestamp to -1 when the reply's data has none, so only a
                            // positive server timestamp is saved and used for pending round-3
                            // wins; getContext is checked again because the reply arrives later.
                            if (getContext() != null && r.getTimestamp() > 0) {
                                LeaderboardApiHelper.setStatsTimestamp(getContext(), r.getTimestamp());
                                LeaderboardApiHelper.cachePendingWins(getContext(), r.getTimestamp(), gameResults.wonRound3());
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                    Logger.d("mobile-stats failed, saving game results in db code: " + status);
                    storeResults(dbHelper, gameEvent, sessionId);
                }
            });
        }
    }

    /**
     * store game results up to max allowed
     */
    private void storeResults(GamesDbHelper gamesDbHelper, GameResultEvent gre, String sessionId) {
        // The count is per session, so each session can hold up to MAX_STORED_GAMES results on its
        // own.
        int stored = gamesDbHelper.countStoredGameResults(sessionId);
        Logger.d(stored + " games for session " + sessionId);
        // store up to Max allowed of game results
        if (stored < MAX_STORED_GAMES) {
            gamesDbHelper.storeGameResults(gre);
        } else {
            Logger.d("max games reached for " + sessionId);
        }
    }

    /**
     * Returns null when results may be sent, or else a reason to log. With FT_STATS_SEND_ANY off,
     * a won round allows sending only if FT_STATS_SEND_WIN is on, and a tourney win only if
     * FT_STATS_SEND_TOURNEY_WIN is on; for example, results with a won round and a tourney win,
     * with only the tourney flag on, return null at the second check.
     */
    private String doNotSendReason(GameResults gameResults) {
        String s = null;
        if (gameResults.count() == 0) {
            s = "No results to send";
        } else if (!Config.enabled(FeatureDef.FT_STATS_SEND_ANY)) {
            s = "Sending Any results is disabled";
            if (gameResults.hasWonAnyRound()) {
                if (Config.enabled(FeatureDef.FT_STATS_SEND_WIN)) {
                    return null;
                }
                s = "Sending Won rounds is not enabled";
            }
            if (gameResults.hasWonTourney()) {
                if (Config.enabled(FeatureDef.FT_STATS_SEND_TOURNEY_WIN)) {
                    return null;
                }
                s = "Sending Tourney Win is not enabled";
            }
        }
        return s;
    }

    /**
     * A null body gives NULL, and any body that is not a JSONObject gives ERROR. JSON status 200
     * or 1000 counts as success and is stored as 200, and then a "data" object is required. A
     * missing "data" or "status" throws JSONException, which is logged and turned into ERROR with
     * code 200. Any other status gives ERROR with err_msg, or an empty string if there is none.
     * Each listener's switch treats NULL through its default branch and does nothing.
     */
    private Result get(Object obj) {
        Result r = new Result(Status.ERROR, "not a Json response");
        if (obj == null) {
            r = new Result(Status.NULL, "mobile-stats response is empty");
        } else if (obj instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) obj;
            try {
                int statusCode = jsonObject.getInt("status");
                if (statusCode == 200 || statusCode == 1000) {
                    r = new Result(Status.SUCCESS, "Request successful").setStatusCode(200);
                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                    r.setTimestamp(jsonObjectData.has("timestamp") ? jsonObjectData.getLong("timestamp") : -1);
                } else {
                    String string = jsonObject.has("err_msg") ? jsonObject.getString("err_msg") : "";
                    String display = "Stats err " + statusCode + " " + string;
                    Logger.d(display);
                    r = new Result(Status.ERROR, string).setStatusCode(statusCode);
                }
            } catch (JSONException e) {
                AnalyticsHelper.logCrashlyticsException(e);
                r = new Result(Status.ERROR, e.getMessage()).setStatusCode(200);
            }
        }
        return r;
    }

    /**
     * Replaces the whole list; the success path in handleGameEvent passes the list from
     * getSessionIds, and onPendingSession removes from the front of that same list.
     */
    private void setPendingSessionIds(List<String> sessionIds) {
        this.pendingSessions = sessionIds;
    }

    private Context getContext() {
        return context.get();
    }

    @Override
    public void onCreate() {
        // Must be called before any @Subscribe method here can receive events.
        GlobalEventBus.get().register(this);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        try {
            // Otto throws IllegalArgumentException when the object was never registered, so a call
            // to onDestroy without an earlier onCreate is ignored.
            GlobalEventBus.get().unregister(this);
        } catch (IllegalArgumentException iae) {
            //ignore
        }
    }

    @Override
    public boolean isGlobal() {
        return false;
    }

    enum Status {
        NULL, ERROR, SUCCESS
    }

    /**
     * Parsed stats reply: statusCode and timestamp stay 0 unless set, so a NULL or non-JSON result
     * reports timestamp 0, which the timestamp check in handleGameEvent skips.
     */
    class Result {
        Status status;
        String errMessage;
        int statusCode;
        long timestamp;

        Result(Status status, String errMessage) {
            this.status = status;
            this.errMessage = errMessage;
        }

        Result(Status status) {
            this.status = status;
        }

        public String getErrMessage() {
            return errMessage;
        }

        public Status getStatus() {
            return status;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public Result setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
