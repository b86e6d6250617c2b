/*
 * Uploads locally recorded play data to the game server and, when a feature flag allows it, writes
 * the server's values back onto the device. A UserDetailsChangedEvent or a purchase
 * MagicAmountChangedEvent starts the chain once upload is enabled, the Facebook id is registered
 * and a network is present. The mode stored in shared preferences decides the step: QUERY_ONLY
 * sends a validation request, and its answer stores HAS_ANY_DATA or HAS_NO_DATA before chaining
 * straight into the real sync. The sync sends either pending changes or all device data, and
 * canMakeRequest with a 3-second CountDownTimer spaces out syncs. onDestroy unregisters from the
 * bus and resets the mode to QUERY_ONLY, so the next instance validates again.
 */
package com.solvavex.solitaire.helpers;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.IDManager;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.UrlConfig;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.StringDimension;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.events.MagicAmountChangedEvent;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.social.facebook.FacebookHelper;
import com.solvavex.solitaire.sync.MobileSyncHistory;
import com.solvavex.solitaire.sync.model.MobileSyncData;
import com.solvavex.solitaire.tourney.TourneyHelper;
import com.solvavex.solitaire.tourney.stats.StatsHandler;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.ConnectivityUtils;
import net.zenvevik.android.utils.Logger;

import org.json.JSONObject;

/**
 * This class handles syncing data received from facebook on login and registration, also syncing locally
 * modified data.
 */
public class MobileSyncHelper {

    /**
     * Passed as the URL suffix to MobileApiHelper.createBaseRequestPost for both the validation
     * request and the sync request.
     */
    public static final String MobileSync = "MobileSync";
    public static final StringDimension PARAM_SEGMENT = new StringDimension(DimensionId.sync_segment, DimensionDef.StringKey.syncSegment);

    private static final String BASE_URL = UrlConfig.GAME_API_VX.get();

    /**
     * Milliseconds that must pass after a sync is sent before the timer sets canMakeRequest back
     * to true.
     */
    public static final int REQUESTS_INTERVAL_DELAY = 3000;

    /**
     * Persisted under PREF_SYNC_HAS_DATA; QUERY_ONLY is 0, which is also the default
     * getUserHasData returns when nothing is stored, so a fresh install starts with a validation
     * query.
     */
    public static final int QUERY_ONLY = 0;
    public static final int HAS_NO_DATA = 1;
    public static final int HAS_ANY_DATA = 2;

    private static final String PREF_FILE_SYNC = "sync_pref";
    /**
     * Joined with "_" and a Facebook id to make a key per account, e.g. id 123 gives
     * "stats_registered_123".
     */
    private static final String PREF_SYNC_VALID_FACEBOOK_ID = "stats_registered";
    private static final String PREF_SYNC_HAS_DATA = "user_has_data_on_server";

    private Context context;
    User user;
    /**
     * Set to false when a sync is sent and back to true by the timer's onFinish or by the sync
     * error handler; the event handlers check it before sending a sync.
     */
    public boolean canMakeRequest = true;
    private CountDownTimer countDownTimer;
    private MagicHelper magicHelper;

    public MobileSyncHelper(MagicHelper magicHelper) {
        this.magicHelper = magicHelper;
        this.context = magicHelper.getActivity();
        GlobalEventBus.get().register(this);
        user = new User(context);
    }

    public static void setUserRegistered(Context context, boolean userRegistered, String facebookId) {
        // setUserRegistered and isUserRegistered must build this key the same way, or a stored
        // flag would never be found.
        String valid = PREF_SYNC_VALID_FACEBOOK_ID.concat("_" + facebookId);
        Logger.d("shared prefs for user " + valid);
        context.getSharedPreferences(PREF_FILE_SYNC, 0).edit().putBoolean(valid, userRegistered).apply();
    }

    public static boolean isUserRegistered(String facebookId, Context context) {
        String valid = PREF_SYNC_VALID_FACEBOOK_ID.concat("_" + facebookId);
        // A key that was never written reads as false, so an unknown id counts as not registered.
        boolean userStatus = context.getSharedPreferences(PREF_FILE_SYNC, 0).getBoolean(valid, false);
        Logger.d("is user " + valid + " registered already " + userStatus);
        return userStatus;
    }

    public static void setUserHasData(Context context, int requestMode) {
        Logger.d("facebookSync request mode is set " + requestMode);
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so a getUserHasData call right after sees the new mode.
        context.getSharedPreferences(PREF_FILE_SYNC, 0).edit().putInt(PREF_SYNC_HAS_DATA, requestMode).apply();
    }

    public static int getUserHasData(Context context) {
        int requestMode = context.getSharedPreferences(PREF_FILE_SYNC, 0).getInt(PREF_SYNC_HAS_DATA, 0);
        Logger.d("facebookSync request mode is " + requestMode);
        return requestMode;
    }

    private static String createBaseUrl(Context ctx, String urlSuffix) {
        String url = String.format(Locale.US, "%s%s", BASE_URL, urlSuffix);
        // The debug query string is appended only when the QA device feature is on; ctx is not
        // used.
        if (Config.enabled(FeatureDef.FT_QA_DEVICE)) {
            url = String.format(Locale.US, "%s?debug=DEBUG_KEY_PLACEHOLDER", url);
        }
        return url;
    }

    private WebRequest createBaseRequest(Context ctx, String urlSuffix) {
        return new WebRequest(null, createBaseUrl(ctx, urlSuffix), WebRequest.Method.POST);
    }

    /**
     * Builds the query-only request: the "data" JSON carries only the device id, and "queryOnly"
     * true marks it as asking whether the server holds data.
     */
    public WebRequest getMobileSyncRequestValidation(Context context) {
        User user = new User(context);
        final WebRequest request = MobileApiHelper.createBaseRequestPost(context, String.valueOf(MobileSync), user);
        HashMap<String, Object> params = new HashMap<>();

        MobileSyncData dataToSync = new MobileSyncData();
        IDManager idManager = new IDManager(context);
        dataToSync.device_id = idManager.getUniqueDeviceID(IDManager.Strategy.FALLBACK);
        final String jsonDataSync = new GsonBuilder().create().toJson(dataToSync, MobileSyncData.class);

        params.put("data", jsonDataSync);
        // A connected user whose id does not parse as a long gets no "fbID" entry at all; a
        // disconnected user sends 0.
        if (user.isFacebookConnected()) {
            try {
                Long facebookId = Long.parseLong(user.getFacebookId());
                params.put("fbID", facebookId);
            } catch (NumberFormatException e) {
            }
        } else {
            params.put("fbID", 0);
        }
        params.put("queryOnly", true);
        params.put("segment", ApiHelper.PARAM_SEGMENT.get());
        request.setParams(params);
        return request;
    }

    /**
     * Sends the validation request; it does not touch canMakeRequest, and on success it chains
     * into makeMobileSyncRequest.
     */
    public void makeMobileSyncRequestValidation() {
        final WebRequest request = getMobileSyncRequestValidation(context);
        request.makeRequestAsync(new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                Logger.d("ValidateMobileSync response" + response.getJSON());
                // A body that is not a JSON object is ignored, leaving the mode at QUERY_ONLY so
                // the next event validates again.
                if (response.getJSON() instanceof JSONObject) {
                    JSONObject json = (JSONObject) response.getJSON();
                    try {
                        JSONObject queryJSON = json.getJSONObject("data");
                        // getBoolean throws when "has_data" is missing or not a boolean; the catch
                        // then skips both storing the mode and the sync.
                        boolean userHasDataK = queryJSON.getBoolean("has_data");
                        int userHasData = 0;
                        if (userHasDataK) {
                            userHasData = HAS_ANY_DATA;
                        } else {
                            userHasData = HAS_NO_DATA;
                        }
                        // Must run before makeMobileSyncRequest, which reads the mode back from
                        // preferences; with QUERY_ONLY still stored it would send nothing.
                        setUserHasData(context, userHasData);
                        // request data sync here
                        makeMobileSyncRequest();
                    } catch (Exception e) {
                        Logger.d(e.getMessage());
                        AnalyticsHelper.logCrashlyticsException(e);
                    }
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                // The NullPointerException catch covers a missing response or body while logging.
                try {
                    Logger.d("dataSync resp: " + response.getResponseCode() + " " + status + "  "
                            + response.getStatus());
                    Logger.d("dataSync response" + response.getJSON().toString());
                } catch (NullPointerException e) {
                    Logger.d(e.getMessage());
                }
            }
        });
    }

    /**
     * Serializes the given data with Gson into "data" and fills "fbID" by the same rules as the
     * validation request; no "queryOnly" entry is added here.
     */
    public WebRequest getMobileSyncRequest(Context cont, MobileSyncData dataToSync) {
        User user = new User(cont);
        final WebRequest request = MobileApiHelper.createBaseRequestPost(cont, String.valueOf(MobileSync), user);
        HashMap<String, Object> params = new HashMap<>();
        final String jsonDataSync = new GsonBuilder().create().toJson(dataToSync, MobileSyncData.class);
        params.put("data", jsonDataSync);

        if (user.isFacebookConnected()) {
            try {
                Long facebookId = Long.parseLong(user.getFacebookId());
                params.put("fbID", facebookId);
            } catch (NumberFormatException e) {
            }
        } else {
            params.put("fbID", 0);
        }
        params.put("segment", PARAM_SEGMENT.get());
        request.setParams(params);

        Logger.d(" sync request is " + request);
        Logger.d("sync request params are " + params.toString());

        return request;
    }

    /**
     * Sends a network request to the server
     */
    public void makeMobileSyncRequest() {
        final MobileSyncHistory mobileSyncHistory = MobileSyncHistory.getInstance(context);
        final MobileSyncData dataToSync = mobileSyncHistory.getDataToSync(context);
        final MobileSyncData allData = mobileSyncHistory.getAllDeviceData(context);
        final int userHasDataOnServer = MobileSyncHelper.getUserHasData(context);
        // In QUERY_ONLY mode nothing is sent, so a validation must have stored a mode first.
        if (userHasDataOnServer != QUERY_ONLY) {
            // The throttle is set before the request goes out and is released 3000 ms later by the
            // timer, or at once by onError.
            canMakeRequest = false;
            startRequestsIntervalTimer();
            // HAS_ANY_DATA sends only getDataToSync's pending changes; HAS_NO_DATA sends
            // getAllDeviceData so the server receives the full device record.
            final WebRequest request = getMobileSyncRequest(context, userHasDataOnServer == HAS_ANY_DATA ? dataToSync : allData);
            request.makeRequestAsync(new WebRequest.WebRequestListener() {
                @Override
                public void onRequestSuccessful(WebRequest.Response response) {
                    if (response.getJSON() instanceof JSONObject) {
                        Logger.d("dataSync response" + response.getJSON().toString());
                        JSONObject json = (JSONObject) response.getJSON();
                        // getInstance gives the history object the rest of the app reads, and
                        // server values are copied straight into it.
                        MobileSyncHistory receivedSync = MobileSyncHistory.getInstance(context);
                        try {
                            JSONObject data = json.getJSONObject("data");
                            JSONObject deviceData = data.getJSONObject("device");
                            JSONObject globalData = data.getJSONObject("global");

                            // Each get throws if its key is missing, so one absent field skips
                            // every later step, including the mode update and clearLastSentEvents.
                            receivedSync.freeMagic = deviceData.getInt("magic_free");
                            receivedSync.purchasedMagic = deviceData.getInt("magic_purchased");
                            receivedSync.payingStatus = globalData.getInt("paying_status");
                            receivedSync.firstInstallVersion = globalData.getInt("first_install_version");
                            receivedSync.gamesPlayed = globalData.getInt("games_played");
                            receivedSync.tourneyWins = globalData.getInt("tourney_wins");
                            receivedSync.aiLevel = globalData.getInt("ai_level");
                            receivedSync.magic_down_enabled = data.getBoolean("magic_down_enabled");
                            receivedSync.timeSinceInstall = deviceData.getLong("time_since_install");
                            // Without the download feature the server values stay on the history
                            // object and are not applied to the device.
                            if (Config.enabled(FeatureDef.FT_FACEBOOK_DATA_SYNC_DOWNLOAD)) {
                                updateDeviceValues(receivedSync);
                            }
                            // After the first successful sync, later syncs send only pending
                            // changes.
                            if (userHasDataOnServer != HAS_ANY_DATA) {
                                // update key
                                MobileSyncHelper.setUserHasData(context, HAS_ANY_DATA);
                            }
                            // On success the last sent events are cleared; if any parse step
                            // fails, the catch calls resetLastSentEvent instead.
                            receivedSync.eventDataSource.clearLastSentEvents();
                        } catch (Exception e) {
                            Logger.d(e.getMessage());
                            AnalyticsHelper.logCrashlyticsException(e);
                            receivedSync.eventDataSource.resetLastSentEvent();
                        }
                    }
                }

                @Override
                public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                    try {
                        // Releasing the throttle here lets the next event retry without waiting
                        // for the 3-second interval.
                        cancelRequestsIntervalTimer();
                        canMakeRequest = true;
                        Logger.d("dataSync resp: " + response.getResponseCode() + " " + status + "  "
                                + response.getStatus());
                        Logger.d("dataSync response" + response.getJSON().toString());
                    } catch (NullPointerException e) {
                        Logger.d(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Applies server values: the AI level, games played and tourney wins are always overwritten,
     * magic amounts only when the server enables it, paying status only if higher, install time
     * only if earlier.
     */
    private void updateDeviceValues(MobileSyncHistory syncResponse) {
        if (syncResponse != null) {
            user.setLevel(syncResponse.aiLevel);
            if (syncResponse.magic_down_enabled) {
                magicHelper.setMagicFreeFromServer(syncResponse.freeMagic);
                magicHelper.setMagicPurchasedFromServer(syncResponse.purchasedMagic);
            }
            TourneyHelper tH = new TourneyHelper(context);
            tH.setGamesPlayed(syncResponse.gamesPlayed);
            tH.setTotalTourneyWins(syncResponse.tourneyWins);

            // Compares the ordinal of the local status with the server's int, so status can only
            // rise: local 1 and server 2 sets 2, server 0 leaves 1.
            if (MagicHelper.getStatus(context).ordinal() < syncResponse.payingStatus) {
                MagicHelper.setUserPayingStatus(context, syncResponse.payingStatus);
            }

            long miliNow = System.currentTimeMillis();
            long miliNowSeconds = TimeUnit.MILLISECONDS.toSeconds(miliNow);
            // Seconds since install by the local record, from the install time read in seconds.
            long timeSinceInstall = miliNowSeconds - StatsHelper.getAppInstallUtcTimeSeconds(context);

            // If the server reports a longer time, e.g. 5000 s against a local 1000 s, the
            // first-launch preference is set to now minus 5000 s in milliseconds, moving it
            // earlier.
            if (timeSinceInstall < syncResponse.timeSinceInstall) {
                long pref_firstLaunch = miliNow - TimeUnit.SECONDS.toMillis(syncResponse.timeSinceInstall);
                StatsHelper.setPrefMiliFirstAppLaunch(pref_firstLaunch, context);
            }
        }
    }

    @Subscribe
    public void onUserDetailsChanged(UserDetailsChangedEvent event) {
        String facebookId = user.getFacebookId();
        // Only details changes sent by FacebookHelper or StatsHandler start a sync.
        if (event.sender instanceof FacebookHelper || event.sender instanceof StatsHandler) {
            if (Config.enabled(FeatureDef.FT_FACEBOOK_DATA_SYNC_UPLOAD) && !TextUtils.isEmpty(user.getFacebookId()) && isUserRegistered(user.getFacebookId(), context) && ConnectivityUtils.hasNetworkConnection(context)) {
                int userHasDataOnServer = MobileSyncHelper.getUserHasData(context);
                // Both branches require canMakeRequest; a QUERY_ONLY mode leads to validation,
                // which then runs the sync itself.
                if (userHasDataOnServer == QUERY_ONLY && canMakeRequest) {
                    makeMobileSyncRequestValidation();
                } else if (canMakeRequest) {
                    makeMobileSyncRequest();
                }
            }
        }
    }

    @Subscribe
    public void onMagicPurchased(MagicAmountChangedEvent e) {
        // Only purchases trigger a sync here, and this path also requires the user to be
        // Facebook-connected.
        if (e.isPurchased()) {
            String facebookId = user.getFacebookId();
            if (!TextUtils.isEmpty(facebookId) && isUserRegistered(facebookId, context) && Config.enabled(FeatureDef.FT_FACEBOOK_DATA_SYNC_UPLOAD) && ConnectivityUtils.hasNetworkConnection(context) && user.isFacebookConnected()) {
                // request sync here
                // no need for request if shared prefs key is not set
                int userHasDataOnServer = MobileSyncHelper.getUserHasData(context);
                if (userHasDataOnServer == QUERY_ONLY) {
                    makeMobileSyncRequestValidation();
                } else if (canMakeRequest) {
                    makeMobileSyncRequest();
                }
            }
        }
    }

    /**
     * Can be called repeatedly; nulling the field lets startRequestsIntervalTimer tell whether a
     * timer is running.
     */
    public void cancelRequestsIntervalTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void startRequestsIntervalTimer() {
        // Cancelling first keeps at most one timer; since interval equals duration, onFinish is
        // the only callback that matters.
        cancelRequestsIntervalTimer();
        countDownTimer = new CountDownTimer(REQUESTS_INTERVAL_DELAY, REQUESTS_INTERVAL_DELAY) {
            @Override
            public void onTick(long l) {
                // nothing
            }

            @Override
            public void onFinish() {
                canMakeRequest = true;
            }
        };
        countDownTimer.start();
    }

    /**
     * Each step has its own try so a failure in one does not skip the others.
     */
    public void onDestroy() {
        try {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e) {

        }
        try {
            // Resetting to QUERY_ONLY makes the next helper ask the server again before syncing.
            MobileSyncHelper.setUserHasData(context, QUERY_ONLY);
        } catch (Exception e) {

        }
        // Cleared only after setUserHasData, which still needs the context.
        context = null;
        try {
            cancelRequestsIntervalTimer();
        } catch (Exception e) {

        }
    }
}
