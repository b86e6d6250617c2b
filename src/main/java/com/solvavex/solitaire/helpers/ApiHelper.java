/*
 * Builds and sends the game's server API calls: purchase validation, Facebook login sync,
 * tournament results, stats upload and fetch, and leaderboard fetch. The get...Request methods
 * build requests on top of MobileApiHelper.createBaseRequestPost, and the make... methods send
 * them asynchronously through WebRequest or VolleyHelper. Most senders record the call in the
 * shared static methodQueue with startMethod before sending and clear it with finishMethod in
 * their callbacks, so isMethodPending can report an in-flight call for up to ten seconds. The
 * stats and leaderboard GETs cache each non-empty body under a key made from the session id and
 * Facebook id, and on a network error they hand that cached text back to the caller.
 */
package com.solvavex.solitaire.helpers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.gson.GsonBuilder;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.IDManager;
import com.solvavex.android.util.Utils;
import com.solvavex.async.IOnFinish;
import com.solvavex.async.volley.VolleyHelper;
import com.solvavex.build.ApiKeys;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.ReleaseConfig;
import com.solvavex.build.UrlConfig;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.StringDimension;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.MHAnalyticsHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.magic.googleiabutils.Purchase;
import com.solvavex.solitaire.models.GameResult;
import com.solvavex.solitaire.models.GameStats;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.tourney.BaseTourney;
import com.solvavex.solitaire.tourney.stats.GameResults;
import com.solvavex.solitaire.worldtour.event.UserIdAvailable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.PlatformUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiHelper {
    public static final boolean LEADERBOARD_RESPONSE_DEBUG = false;
    /**
     * Segment value sent as the segment field of purchases and stats uploads and as the segment
     * query parameter of leaderboard requests; get() is called each time a request is built, so it
     * is not fixed here.
     */
    public static final StringDimension PARAM_SEGMENT = new StringDimension(DimensionId.stats_segment, DimensionDef.StringKey.statsSegment);

    private static final String BASE_URL;
    static {
        // Resolved once when the class loads; every URL built in this class starts with this
        // value, so later URLs keep that first value.
        BASE_URL = UrlConfig.GAME_API_VX.get();
    }

    /**
     * Joins the path to the version and platform parameters with '&' and adds no '?', so methodURL
     * must already carry a query string; e.g. "m?a=1" becomes "m?a=1&version=2.3&platform=p".
     */
    private static String appendBaseParams(Context context, String methodURL) {
        Locale locale = Locale.US;
        return String.format(locale, "%s&version=%s&platform=%s", methodURL, PlatformUtils.getApplicationVersionString(context), ReleaseConfig.getPlatform());
    }

    /**
     * Prefixes BASE_URL and, when FT_QA_DEVICE is enabled, adds debug=true as the last parameter.
     */
    private static String createBaseUrl(Context context, String path) {
        String result;
        result = String.format(Locale.US, "%s%s", BASE_URL, appendBaseParams(context, path));

        if (Config.enabled(FeatureDef.FT_QA_DEVICE)) {
            result = String.format(Locale.US, "%s&debug=true", result);
        }

        return result;
    }

    /**
     * Wraps the full URL from createBaseUrl in a POST WebRequest; params are left for the caller
     * to set.
     */
    private static WebRequest createBaseRequest(Context context, String path) {
        WebRequest result;
        result = new WebRequest(null, createBaseUrl(context, path), WebRequest.Method.POST);
        return result;
    }

    /**
     * GET variant: unlike createBaseUrl it appends only version, not platform, before the optional
     * debug=true flag, and the method string must again already contain a '?'.
     */
    private static WebRequest createBaseRequestGET(Context context, String method) {
        WebRequest result;
        String url = String.format(Locale.US, "%s%s&version=%s", BASE_URL, method, PlatformUtils.getApplicationVersionString(context));

        if (Config.enabled(FeatureDef.FT_QA_DEVICE)) {
            url = String.format(Locale.US, "%s&debug=true", url);
        }

        result = new WebRequest(null, url, WebRequest.Method.GET);
        return result;
    }

    /**
     * Only builds the GooglePurchase POST and leaves sending to the caller; the purchase's
     * original JSON and signature go out unchanged as data and signature.
     */
    public static WebRequest getValidationRequest(
            Context context,
            MagicStoreItem item,
            Purchase purchase,
            User user,
            String deviceId) {
        WebRequest result = MobileApiHelper.createBaseRequestPost(context, String.valueOf(ApiMethod.GooglePurchase), user);

        String currency = item.getCurrency();
        double priceValue = item.getPriceValue();

        HashMap<String, Object> params = new HashMap<>();
        // fbID stays "0" for users not connected to Facebook, so the field is always present.
        String facebookId = "0";
        if(user.isFacebookConnected()) {
            facebookId = user.getFacebookId();
        }
        params.put("fbID", facebookId);
        params.put("currency", currency);
        // Price goes out as the text of the double, e.g. 0.99 becomes "0.99" and 2 becomes "2.0".
        params.put("price", String.valueOf(priceValue));
        params.put("data", purchase.getOriginalJson());
        params.put("signature", purchase.getSignature());
        params.put("deviceId", deviceId);
        params.put("segment", PARAM_SEGMENT.get());
        result.setParams(params);

        Logger.d("googlePurchase request params are " + params.toString());
        return result;
    }

    /**
     * Builds the FacebookLogin POST with the user's Facebook id and access token; makeSyncRequest
     * sends it.
     */
    public static WebRequest getSyncRequest(Context context, final User userInfo) {
        WebRequest result = MobileApiHelper.createBaseRequestPost(context, String.valueOf(ApiMethod.FacebookLogin), userInfo);

        HashMap<String, Object> params = new HashMap<>();
        params.put("facebook_id", userInfo.getFacebookId());
        params.put("access_token", userInfo.getFacebookToken());
        Logger.d(" fb " + userInfo.getFacebookId());
        result.setParams(params);

        // Only the parameter names are logged here, not the token value.
        Logger.d("facebookLogin request params are " + params.keySet());
        Logger.d("facebooklogin request url " + result.getUrl());
        return result;
    }

    /**
     * Sends the FacebookLogin request and applies its data object to the given user: user id
     * first, then country and pending invite rewards when their flags allow. The pending entry is
     * cleared in onError and in onRequestSuccessful when the response is non-null; a null response
     * leaves it to expire after EXPIRE_MS.
     */
    public static void makeSyncRequest(final Context context, final User user) {
        startMethod(ApiMethod.FacebookLogin);
        WebRequest request = getSyncRequest(context, user);

        request.makeRequestAsync(new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                if (response != null) {
                    // A body that is not a JSON object changes nothing on the user but still
                    // reaches finishMethod below.
                    if (response.getJSON() instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) response.getJSON();
                        try {
                            // A missing data key makes getJSONObject throw, which lands in the
                            // catch below, so nothing on the user changes.
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                // The id is set before the event is queued and before Crashlytics
                                // is tagged, so the Crashlytics identifier below is the id just
                                // received.
                                user.setUserId(data.getString("user_id"));
                                // Posting through a Handler delays the UserIdAvailable event until
                                // after this callback returns, on the looper of the thread running
                                // it.
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        GlobalEventBus.get().post(new UserIdAvailable(this));
                                    }
                                });

                                Crashlytics.setUserIdentifier(user.getUserId());

                                // Country is synced only when the feature flag is on and the
                                // server sent country_id.
                                if (Config.enabled(FeatureDef.FT_SYNC_COUNTRY_ID) && data.has("country_id"))
                                    user.setCountry(data.getInt("country_id"));

                                if (Config.enabled(FeatureDef.FT_INVITE_FRIENDS_REWARD) && data.has("invitation_accepted")) {
                                    JSONArray invitationAccepted = data.getJSONArray("invitation_accepted");
                                    if (invitationAccepted != null) {
                                        Logger.d(invitationAccepted.toString());
                                        // Each accepted invitation counts as one reward; e.g.
                                        // three entries raise a stored count of 2 to 5.
                                        int rewardCount = invitationAccepted.length();
                                        Logger.d("received " + rewardCount + " invite reward");
                                        MagicHelper.setPendingRewardInvite(context, MagicHelper.getPendingRewardInvite(context) + rewardCount);
                                    }
                                } else {
                                    Logger.d("invitation_accepted not present or feature disabled");
                                }
                            }
                        } catch (JSONException e) {
                            // A JSON error stops the remaining updates partway, but control still
                            // falls through to finishMethod below.
                            Logger.e(e);
                        }
                    }
                    finishMethod(ApiMethod.FacebookLogin);
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                Logger.e(status, response);
                finishMethod(ApiMethod.FacebookLogin);
            }
        });
    }

    /**
     * Builds the TournamentResult POST; the tournament and points parts are sent as JSON strings
     * made by Gson from TournamentResultData and Points.
     */
    public static WebRequest getResultsRequest(
            Context context,
            User user,
            GameResult pInfo,
            GameResult opponentInfo,
            boolean won,
            BaseTourney tourney,
            long duration,
            int magicCollected) {
        WebRequest result = MobileApiHelper.createBaseRequestPost(context, String.valueOf(ApiMethod.TournamentResult), user);

        HashMap<String, Object> params = new HashMap<>();
        params.put("facebook_id", user.getFacebookId());
        params.put("access_token", user.getFacebookToken());
        params.put("magic", String.valueOf(magicCollected));

        TournamentResultData to = new TournamentResultData();
        int stage = tourney.getRound();
        String on = "1";
        String st = String.valueOf(stage);
        // Won is "1" only for a win when the tourney round is 3; e.g. a win in round 2 sends "0".
        String w = won && stage == 3 ? "1" : "0";
        to.getTournament(on, st, w);

        // Gson names keys after the fields, giving {"on":"1","stage":"3","won":"1"} for a
        // final-round win.
        String json = new GsonBuilder().create().toJson(to, TournamentResultData.class);
        params.put("tournament", json);

        Points p = new Points();
        String total = String.valueOf(pInfo.getTotalPoints());
        // The win bonus is stored in the king field of Points.
        String crown = String.valueOf(pInfo.getWinBonus());
        String bonus = String.valueOf(pInfo.getFirstBonus());
        String pt = String.valueOf(pInfo.getPoints());
        p.getPoints(total, crown, bonus, pt);

        json = new GsonBuilder().create().toJson(p, Points.class);
        params.put("points", json);

        // Duration is sent as the decimal text of the long, in whatever unit the caller passed.
        params.put("duration", String.valueOf(duration));
        result.setParams(params);
        return result;
    }

    /**
     * Sends the results request; the response is only logged, and both callbacks clear the
     * TournamentResult pending entry.
     */
    public static void makeResultsRequest(
            final Context context,
            User user,
            GameResult pInfo,
            GameResult opponentInfo,
            boolean won,
            BaseTourney tourney,
            long duration,
            int magicCollected) {
        startMethod(ApiMethod.TournamentResult);
        WebRequest request = getResultsRequest(context, user, pInfo, opponentInfo, won, tourney, duration, magicCollected);
        request.makeRequestAsync(new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                Logger.i(response);
                finishMethod(ApiMethod.TournamentResult);
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                Logger.e(status, response);
                finishMethod(ApiMethod.TournamentResult);
            }
        });
    }

    /**
     * Posts the stats upload built by getStatsRequest, forwards the outcome to the optional
     * listener, then clears the MobileStats pending entry.
     */
    public static void makeStatsApiPost(final Context context, String sessionId, GameResults gameResults, EventDefinitions.PayingStatus payingStatus, final WebRequest.WebRequestListener listener) {
        startMethod(ApiMethod.MobileStats);
        WebRequest request = getStatsRequest(context, sessionId, gameResults, payingStatus);

        request.makeRequestAsync(new WebRequest.WebRequestListener() {

            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                // A fresh User reads the Facebook id at response time; a successful upload marks a
                // non-empty id as registered if it is not already, and empty ids are skipped.
                User localUserInfo = new User(context);
                String fbId = localUserInfo.getFacebookId();
                if( !TextUtils.isEmpty(fbId) && !MobileSyncHelper.isUserRegistered(fbId, context))
                {
                    MobileSyncHelper.setUserRegistered(context, true, fbId);
                }

                if (listener != null) {
                    listener.onRequestSuccessful(response);
                }

                finishMethod(ApiMethod.MobileStats);
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                if (listener != null) {
                    listener.onError(status, response);
                }

                finishMethod(ApiMethod.MobileStats);
            }
        });
    }

    /**
     * Returns the getUrl() value of a createBaseRequestPost request for the local user;
     * getLeaderboardRequest passes its built path and query in as locationUrl.
     */
    public static String getLeaderboardUrl(Context c, String locationUrl) {
        User localUserInfo = new User(c);
        WebRequest r = MobileApiHelper.createBaseRequestPost(c, locationUrl, localUserInfo);
        String platform = ReleaseConfig.getPlatform();
        String version = Utils.getAppVersionName(c);
        Long timestamp = System.currentTimeMillis() / 1000;
        String sessionId = localUserInfo.getSessionId();
        String vCode = Integer.toString(PlatformUtils.getApplicationVersionCode(c));
        String res = r.getUrl();

        Logger.d("get statistics url " + res);
        return res;
    }

    /**
     * Returns the MobileStats URL from createBaseRequestPost for the local user; a null fbID
     * becomes "0" before the logging below.
     */
    public static String getStatisticsUrl(Context c, String sessionId, String fbID) {
        if (fbID == null) {
            fbID = "0";
        }

        User localUserInfo = new User(c);
        WebRequest r = MobileApiHelper.createBaseRequestPost(c, ApiMethod.MobileStats.toString(), localUserInfo);
        String platform = ReleaseConfig.getPlatform();
        String version = Utils.getAppVersionName(c);
        Long timestamp = System.currentTimeMillis() / 1000;
        localUserInfo.getSessionId();
        String vCode = Integer.toString(PlatformUtils.getApplicationVersionCode(c));
        String res = r.getUrl();

        Logger.d("get statistics url v1" + res);

        // the full parameter list is only logged; the base request url is returned
        String fullUrl = String.format(Locale.US, "%s&client_session=%s&fbID=%s&client_identifier=%s&client_version=%s&apikey=%s&client_timestamp=%s&client_version_code=%s",
                res, sessionId, fbID, platform, version, ApiKeys.getWebKey(), timestamp, vCode);
        Logger.d("get statistics url " + fullUrl);
        return res;
    }

    /**
     * Fetches stats with a Volley GET and returns whether a request was started; when both ids are
     * empty it returns false and onFinish is never called. Unlike the other senders it does not
     * touch the pending queue.
     */
    public static boolean makeStatsApiGET(final Context context, final String sessionId, final String fbID, final IOnFinish onFinish) {


        boolean calledVolley;
        if ((sessionId == null || sessionId.length() == 0) && (fbID == null || fbID.length() == 0)) {
            calledVolley = false;
            Logger.d("both sessionId and fbID empty");
        } else {
            final String url = getStatisticsUrl(context, sessionId, fbID);

            calledVolley = true;
            // The third argument is the flag makeLeaderboardRequest exposes as invalidate, fixed
            // to true here.
            VolleyHelper.getString(
                    context,
                    url,
                    true,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Logger.i("Mobile-stats GET response" + response);
                            // An empty body reports a default Response and is neither cached nor
                            // tracked, so any earlier cached copy stays in place.
                            if (TextUtils.isEmpty(response)) {
                                if (onFinish != null) {
                                    WebRequest.Response makeResponse = new WebRequest.Response();
                                    onFinish.onFinish(makeResponse);
                                }
                            } else {
                                // Only one of the two ids need be set; a null sessionId becomes
                                // the text "null" in the key, e.g. "stats_null_123".
                                VolleyHelper.cache(context, getStatisticsKey(sessionId, fbID), response);
                                if (onFinish != null) {
                                    onFinish.onFinish(new WebRequest.Response().setStatus(WebRequest.Response.Status.OK, response));
                                }
                                MHAnalyticsHelper.trackApiCall("success", 200, Uri.parse(url).getPath());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(error!= null) {
                                Logger.d("Mobile-stats GET response error " + error.getMessage());
                            }
                            // On any error the last cached body for the same ids is passed on with
                            // CONNECTION_ERROR status; it may be null, and onFinish is still
                            // called.
                            String cached = getStatisticsCache(context, sessionId, fbID);
                            if (onFinish != null) {
                                onFinish.onFinish(new WebRequest.Response().setStatus(WebRequest.Response.Status.CONNECTION_ERROR, cached));
                            }
                            // Only errors that carry an HTTP response are tracked, labelled by the
                            // URL path; failures without a networkResponse are not.
                            if (error != null && error.networkResponse != null && url != null && Uri.parse(url).getPath() != null) {
                                MHAnalyticsHelper.trackApiCall("error", error.networkResponse.statusCode, Uri.parse(url).getPath());
                            }
                        }
                    });
        }

        return calledVolley;
    }

    /**
     * Builds one GameStats object, serializes it with Gson and sends it as the single data
     * parameter. Missing values get defaults: app version "", Facebook id "0", name "anonymous",
     * paying status non_payer.
     */
    private static WebRequest getStatsRequest(Context context, String sessionId, GameResults gameResults, EventDefinitions.PayingStatus payingStatus) {
        User localUserInfo = new User(context);
        WebRequest result = MobileApiHelper.createBaseRequestPost(context, ApiMethod.MobileStats.toString(), localUserInfo);

        HashMap<String, Object> params = new HashMap<>();

        String appVersion = Utils.getAppVersionName(context);
        if (appVersion == null) appVersion = "";

        GameStats gs = new GameStats();
        gs.app_version = appVersion;
        gs.platform_id = ReleaseConfig.getPlatform();
        gs.game_results = new GameResults.Results(gameResults);
        String fbId = localUserInfo.getFacebookId();
        if (fbId == null) { fbId = "0"; }
        gs.facebook_id = fbId;
        String displayName = localUserInfo.getName();
        if (displayName == null) { displayName = "anonymous"; }
        gs.display_name = displayName;
        gs.session_id = sessionId;
        if( payingStatus == null )
            payingStatus = EventDefinitions.PayingStatus.non_payer;
        gs.payingStatus = payingStatus.name();
        // Whole seconds since the epoch, e.g. 1700000000123 ms becomes "1700000000".
        gs.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        gs.segment = PARAM_SEGMENT.get();

        gs.push_token = new GCMHelper().getRegistrationId(context);
        gs.udid = new IDManager(context).getUniqueDeviceID(IDManager.Strategy.FALLBACK);
        // Whole hours of the raw offset, which excludes daylight saving, truncated toward zero:
        // +5:30 gives 5 and -3:30 gives -3.
        gs.timezone = TimeUnit.MILLISECONDS.toHours(TimeZone.getDefault().getRawOffset());

        String json = new GsonBuilder().create().toJson(gs, GameStats.class);
        Logger.d(json);
        params.put("data", "" + json);
        Logger.d("post MobileStats v2 request params" + params);
        result.setParams(params);

        return result;
    }

    /**
     * Overload that always passes invalidate as true.
     */
    public static boolean makeLeaderboardRequest(final Context context, final String sessionId, final String fbID, int extraAbove, int extraBelow, boolean returnOldRank, final IOnFinish onFinish) {
        return makeLeaderboardRequest(context, sessionId, fbID, true, extraAbove, extraBelow, returnOldRank, onFinish);
    }

    /**
     * Requests the leaderboard and returns whether a Volley call was made. With no sessionId the
     * URL is null, onFinish runs at once with a default Response and false is returned. Every path
     * clears the MobileLeaderboard pending entry.
     */
    public static boolean makeLeaderboardRequest(final Context context, final String sessionId, final String fbID, boolean invalidate, int extraAbove, int extraBelow, boolean returnOldRank, final IOnFinish onFinish) {
        startMethod(ApiMethod.MobileLeaderboard);

        final String url = getLeaderboardRequest(context, sessionId, fbID, extraAbove, extraBelow, returnOldRank);
        boolean calledVolley;
        if(url == null) {
            calledVolley = false;
            if (onFinish != null) {
                WebRequest.Response makeResponse = new WebRequest.Response();
                onFinish.onFinish(makeResponse);
            }
            finishMethod(ApiMethod.MobileLeaderboard);
        } else {
            calledVolley = true;
            VolleyHelper.getString(
                    context,
                    url,
                    invalidate,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (TextUtils.isEmpty(response)) {
                                if (onFinish != null) {
                                    WebRequest.Response makeResponse = new WebRequest.Response();
                                    onFinish.onFinish(makeResponse);
                                }
                                finishMethod(ApiMethod.MobileLeaderboard);
                            } else {
                                // Non-empty bodies are cached under the ldb_ key so a later error
                                // can return them.
                                VolleyHelper.cache(context, getLeaderboardKey(sessionId, fbID), response);
                                if (onFinish != null) {
                                    onFinish.onFinish(new WebRequest.Response().setStatus(WebRequest.Response.Status.OK, response));
                                }
                                finishMethod(ApiMethod.MobileLeaderboard);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Falls back to the cached leaderboard body, which may be null, and
                            // still reports it through onFinish.
                            String cached = getLeaderboardCache(context, sessionId, fbID);
                            if (onFinish != null) {
                                onFinish.onFinish(new WebRequest.Response().setStatus(WebRequest.Response.Status.CONNECTION_ERROR, cached));
                            }
                            finishMethod(ApiMethod.MobileLeaderboard);

                            // HTTP failures are both sent to analytics and logged to Crashlytics
                            // with the full URL.
                            if (error != null && error.networkResponse != null && url != null && Uri.parse(url).getPath() != null) {
                                MHAnalyticsHelper.event("api", "error", String.valueOf(error.networkResponse.statusCode), Uri.parse(url).getPath());
                                Crashlytics.logException(new RuntimeException("statusCode " + error.networkResponse.statusCode + " " + url));
                            }
                        }
                    });
        }

        return calledVolley;
    }

    /**
     * Builds the leaderboard path and query, or null when sessionId is empty. E.g. segment "a",
     * extraAbove 2, extraBelow 0, returnOldRank true and an empty fbID give
     * "MobileLeaderboard/?segment=a&extra_above=2&old_rank=true&fbID=0" before getLeaderboardUrl
     * wraps it.
     */
    private static String getLeaderboardRequest(Context context, String sessionId, String fbID, int extraAbove, int extraBelow, boolean returnOldRank) {
        String url;
        if (TextUtils.isEmpty(sessionId)) {
            url = null;
        } else {
            if (TextUtils.isEmpty(fbID)) {
                fbID = "0";
            }

            url = String.format(Locale.US, ApiMethod.MobileLeaderboard + "/?segment=%s", PARAM_SEGMENT.get() );
            // Zero or negative counts leave the parameter out.
            if( extraAbove > 0 ) {
                url = String.format(Locale.US, "%s&extra_above=%s", url, String.valueOf(extraAbove));
            }
            if( extraBelow > 0 ) {
                url = String.format(Locale.US, "%s&extra_below=%s", url, String.valueOf(extraBelow));
            }
            if (returnOldRank) {
                url = String.format(Locale.US, "%s&old_rank=true", url);
            }

            // fbID is appended unless the string already contains "fbID", which at this point only
            // the segment value could supply.
            if( !url.contains("fbID") )
                url = String.format(Locale.US, "%s&fbID=%s", url, TextUtils.isEmpty(fbID) ? "0" : fbID );

            url = getLeaderboardUrl(context, url);
        }

        return url;
    }

    /**
     * Returns null for a null context; otherwise whatever VolleyHelper.getCached holds for the key
     * built from the ids.
     */
    public static String getLeaderboardCache(Context context, String sessionId, String fbId) {
        String result;
        if (context == null) {
            result = null;
        } else {
            if (fbId == null) { fbId = "0"; }
            String key = getLeaderboardKey(sessionId, fbId);
                result = VolleyHelper.getCached(context, key);
        }
        return result;
    }

    /**
     * Key shared by cache writes and reads; null and empty fbId both map to "0", so ("s1", null)
     * gives "ldb_s1_0", matching a write made with "".
     */
    public static String getLeaderboardKey(String sessionId, String fbId) {
        if (fbId == null || fbId.length() == 0) {fbId = "0";}

        Locale locale = Locale.US;
        String result = String.format(locale, "ldb_%s_%s", sessionId, fbId);
        return result;
    }

    /**
     * Returns null for a null context; otherwise the cached stats body for the ids, as stored by
     * makeStatsApiGET.
     */
    public static String getStatisticsCache(Context context, String sessionId, String fbId) {
        String result;
        if (context == null) {
            result = null;
        } else {
            if (fbId == null) { fbId = "0"; }
            String key = getStatisticsKey(sessionId, fbId);
            result = VolleyHelper.getCached(context, key);
        }
        return result;
    }

    /**
     * Same scheme with a stats_ prefix, e.g. ("s1", "42") gives "stats_s1_42".
     */
    public static String getStatisticsKey(String sessionId, String fbId) {
        if (fbId == null || fbId.length() == 0) {fbId = "0";}

        Locale locale = Locale.US;
        String result = String.format(locale, "stats_%s_%s", sessionId, fbId);
        return result;
    }

    /**
     * Names serve both as endpoint paths through their default toString, e.g. "MobileLeaderboard",
     * and as keys in the pending queue.
     */
    public enum ApiMethod {
        FacebookLogin,
        TournamentResult,
        GooglePurchase,
        MobileStats,
        MobileLeaderboard
    }

    /**
     * Gson payload for the tournament field; getTournament just stores the three strings.
     */
    protected static class TournamentResultData {
        private String on;
        private String stage;
        private String won;

        protected void getTournament(String on, String stage, String won) {
            this.on = on;
            this.stage = stage;
            this.won = won;
        }
    }

    /**
     * Gson payload for the points field, with the win bonus stored as king.
     */
    protected static class Points {
        private String total;
        private String king;
        private String bonus;
        private String points;

        protected void getPoints(String total, String king, String bonus, String points) {
            this.total = total;
            this.king = king;
            this.bonus = bonus;
            this.points = points;
        }
    }

    /**
     * Shared list of calls started but not yet finished; entries for the same method pile up when
     * calls overlap.
     */
    private static List<TimedApiCall> methodQueue = new ArrayList<>();
    /**
     * Pairs a method with the elapsedRealtime at which it started; that clock keeps counting
     * through sleep and ignores wall-clock changes, so expiry depends only on elapsed time.
     */
    private static class TimedApiCall {
        ApiMethod method;
        long timestamp;
        public static final long EXPIRE_MS = TimeUnit.SECONDS.toMillis(10);
        
        private TimedApiCall(ApiMethod method) {
            this.timestamp = SystemClock.elapsedRealtime();
            this.method = method;
        }

        public ApiMethod getMethod() {
            return method;
        }

        /**
         * Expired only strictly after 10,000 ms: started at 1,000, it is still live at 11,000 and
         * expired at 11,001.
         */
        public boolean isExpired() {
            long now = SystemClock.elapsedRealtime();
            boolean result = now - timestamp > EXPIRE_MS; 
            return result;
        }
        
    }
    
    /**
     * Adds one entry per call, so two overlapping leaderboard requests leave two entries.
     */
    private static void startMethod(ApiMethod m) {
        if (methodQueue == null) {
            methodQueue = new ArrayList<>();
        }
        methodQueue.add(new TimedApiCall(m));
    }
    
    /**
     * Clears every entry for m, expired or not; e.g. with two overlapping requests the first to
     * finish removes both.
     */
    private static void finishMethod(ApiMethod m) {
        finishMethod(m, false);
    }

    /**
     * With time true only expired entries for m are removed; finishMethod(m) is the sole caller
     * and passes false. Matches are gathered first and removed after the loop, since removing
     * while iterating would throw ConcurrentModificationException.
     */
    private static void finishMethod(ApiMethod m, boolean time) {
        if (methodQueue != null) {
            List<TimedApiCall> toBeRemoved = new ArrayList<>();
            for (TimedApiCall timedApiCall : methodQueue) {
                    if (timedApiCall.getMethod() == m && (!time || timedApiCall.isExpired())) {
                    toBeRemoved.add(timedApiCall);
                }
            }
            methodQueue.removeAll(toBeRemoved);
        }
    }

    /**
     * True while any unexpired entry for m exists; a call that never reaches finishMethod stops
     * counting after EXPIRE_MS but stays in the list.
     */
    public static boolean isMethodPending(ApiMethod m) {
        boolean result = false;
        if (methodQueue != null) {
            for (TimedApiCall timedApiCall : methodQueue) {
                if (timedApiCall.getMethod() == m && !timedApiCall.isExpired()) {
                    return true;
                }
            }
        }
        return result;
    }
}
