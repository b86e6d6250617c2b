/*
 * Implements the Ixty service calls for one app install, keyed by an install guid kept in the
 * private preferences. The constructor builds the request queue, registers this object as its
 * install observer and then loads or creates the guid. On first use, creating the guid also queues
 * a registration. Session and purchase logs are turned into request objects with UTC timestamps
 * and added to the queue. SKU lookups call the REST api directly, and one variant replaces empty
 * or failed answers with caller-supplied defaults.
 */
package ixty.service;

import android.content.Context;
import android.content.SharedPreferences;

import ixty.IxtyConfig;
import ixty.internal.RestAPI;
import ixty.service.queue.InstallObserver;
import ixty.service.queue.IxtyRequestQueue;
import ixty.service.queue.request.LogPurchaseRequest;
import ixty.service.queue.request.LogSessionEndRequest;
import ixty.service.queue.request.LogSessionStartRequest;
import ixty.service.queue.request.RegisterInstallRequest;
import ixty.util.IxtyLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The IxtyService over the Ixty REST api. The install is given a guid on first use (kept in the shared
 * preferences "ixty") and registered; sessions and purchases are logged through the persistent request queue,
 * which delivers them in order once the device is online. The SKU calls go to the api directly.
 */
public class BasicServiceImpl implements IxtyService, InstallObserver {

    private static final String PREFS_NAME = "ixty";
    private static final String PREF_INSTALL_GUID = "install_guid";
    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Gives 1-based positions with three zero-padded digits, so 1 becomes "001" and 12 becomes
     * "012".
     */
    private static final String POSITION_FORMAT = "%03d";

    private final IxtyConfig config;
    private final RestAPI restApi;
    private final IxtyRequestQueue queue;
    private final String installGuid;
    /**
     * Holds the open session's guid, or null when no session is open. logSessionStart sets it and
     * logSessionEnd clears it.
     */
    private String sessionGuid;

    public BasicServiceImpl(IxtyConfig config, RestAPI restApi) {
        this.config = config;
        this.restApi = restApi;

        // Binds the queue and preferences to the application context when one exists. Otherwise it
        // uses the context the config holds.
        Context context = config.getContext().getApplicationContext() != null
                ? config.getContext().getApplicationContext() : config.getContext();
        this.queue = new IxtyRequestQueue(context, restApi);
        // The observer and the queue must both be set before getInstallId runs, because a first
        // run adds a registration request to this queue.
        this.queue.setInstallObserver(this);
        this.installGuid = getInstallId(context);
    }

    /**
     * The guid of this install, made and queued for registration on first use.
     */
    private String getInstallId(Context context) {
        // On the first run there is no stored guid, so a new UUID is saved and a
        // RegisterInstallRequest is queued once. Later runs return the stored value and queue
        // nothing.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String guid = prefs.getString(PREF_INSTALL_GUID, null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            // commit() writes synchronously, so the guid is stored before its registration is
            // queued.
            prefs.edit().putString(PREF_INSTALL_GUID, guid).commit();
            IxtyLog.d("BasicServiceImpl[getInstallId](), New install, installGuid: %s", guid);
            queue.add(new RegisterInstallRequest(config.getAppId(), guid));
        }
        return guid;
    }

    @Override
    public void getSuggestedSKUs(final Callback<SortedMap<String, String>> callback, final String[] defaultSKUs, String... limitSKUs) {
        restApi.getSuggestedSKUs(installGuid, limitSKUs, new Callback<SortedMap<String, String>>() {
            @Override
            public void success(SortedMap<String, String> skus, Response response) {
                // A null or empty answer is treated like a missing suggestion. For example, with
                // defaults {"a","b"} the caller gets {"001":"a","002":"b"}.
                if (skus == null || skus.isEmpty()) {
                    IxtyLog.d("BasicServiceImpl[getSuggestedSKUs] No suggestion, answering the default SKUs.");
                    skus = toPositions(defaultSKUs);
                }
                callback.success(skus, response);
            }

            @Override
            public void failure(RetrofitError error) {
                IxtyLog.e("BasicServiceImpl[getSuggestedSKUs] Request failed, answering the default SKUs.", error);
                // A failure is reported to the caller as a success carrying the defaults. The
                // response passed along is the error's, which is null when no HTTP response
                // arrived.
                callback.success(toPositions(defaultSKUs), error.getResponse());
            }
        });
    }

    @Override
    public void getSuggestedSKUs(Callback<SortedMap<String, String>> callback, String... limitSKUs) {
        // No fallback is applied here, so failures reach callback.failure unchanged.
        restApi.getSuggestedSKUs(installGuid, limitSKUs, callback);
    }

    @Override
    public void getAllSKUs(Callback<Map<String, String>> callback, String... limitSKUs) {
        restApi.getAllSKUs(installGuid, limitSKUs, callback);
    }

    @Override
    public void logSessionStart() {
        // Each call starts a new session guid and replaces any session that was not ended. Only
        // the start time is set on this request.
        sessionGuid = UUID.randomUUID().toString();
        RestAPI.SessionInfo sessionInfo = new RestAPI.SessionInfo();
        sessionInfo.startTimeUtc = formatUtc(System.currentTimeMillis());
        queue.add(new LogSessionStartRequest(installGuid, sessionGuid, sessionInfo));
    }

    @Override
    public void logSessionEnd() {
        // An end without a matching start is ignored with a warning. Clearing the guid afterwards
        // means a repeated end is ignored too.
        if (sessionGuid == null) {
            IxtyLog.w("BasicServiceImpl[logSessionEnd] No session has been started.");
            return;
        }
        RestAPI.SessionInfo sessionInfo = new RestAPI.SessionInfo();
        sessionInfo.finishTimeUtc = formatUtc(System.currentTimeMillis());
        queue.add(new LogSessionEndRequest(sessionGuid, sessionInfo));
        sessionGuid = null;
    }

    @Override
    public void logPurchase(String sku, String orderId, long timestamp) {
        RestAPI.PurchaseInfo purchaseInfo = new RestAPI.PurchaseInfo();
        purchaseInfo.sku = sku;
        purchaseInfo.orderId = orderId;
        // Uses the caller's timestamp, not the current time.
        purchaseInfo.purchaseTimeUtc = formatUtc(timestamp);
        queue.add(new LogPurchaseRequest(installGuid, purchaseInfo));
    }

    /**
     * Both observer callbacks only log.
     */
    @Override
    public void successfullyRegistered() {
        IxtyLog.i("BasicServiceImpl[successfullyRegistered] Install " + installGuid + " has been registered.");
    }

    @Override
    public void unsuccessfullyRegistered(RetrofitError error) {
        IxtyLog.e("BasicServiceImpl[unsuccessfullyRegistered] Install registration failed, the queue retries it.", error);
    }

    private static SortedMap<String, String> toPositions(String[] skus) {
        SortedMap<String, String> positions = new TreeMap<String, String>();
        // A null array gives an empty map.
        if (skus != null) {
            for (int i = 0; i < skus.length; i++) {
                // Locale.US keeps the digits ASCII whatever the device locale is, so the keys
                // still sort in position order.
                positions.put(String.format(Locale.US, POSITION_FORMAT, i + 1), skus[i]);
            }
        }
        return positions;
    }

    private static String formatUtc(long timeMillis) {
        // Builds a new formatter on each call because SimpleDateFormat is not thread-safe. For
        // example, 0 formats as "1970-01-01T00:00:00.000Z".
        SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeMillis));
    }
}
