/*
 * Produces a device identifier by trying, in order, a telephony-derived UUID, the Android ID and a
 * cached advertising ID, keeping the first non-empty one. When the advertising feature is enabled,
 * the constructor starts a background task that fetches the advertising ID from Google Play
 * Services and caches it in the idManager preferences file, so that source is available only after
 * the task completes. The context is held weakly, so lookups return null once it is collected.
 */
package com.solvavex.android.util;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.solvavex.async.AsyncCallback;
import com.solvavex.async.AsyncRequest;
import com.solvavex.async.GenericTask;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;

import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.ManifestUtils;

public class IDManager {

    /**
     * Static default from the build config; each constructor call overwrites it with the
     * context-aware value, and the value is shared by all instances.
     */
    private static boolean FT_USE_ADVERTISING = Config.enabled(FeatureDef.FT_ID_USE_GOOGLE_ADVERTISING);

    private static final String FILE_NAME = "idManager";

    public enum Strategy
    {
        FALLBACK
    }

    public static final String ID_INVALID = "0";

    private static final String PREF_NAME_ADV_ID = "advertisingId";

    private WeakReference<Context> mContext;
    private SharedPreferencesHelper sharedPreferencesHelper;

    public IDManager(Context context) {
        mContext = new WeakReference<Context>(context);
        // Anonymous subclass that points the helper at the FILE_NAME preferences file.
        sharedPreferencesHelper = new SharedPreferencesHelper(context) {
            @Override
            public String getFile() {
                return FILE_NAME;
            }
        };

        FT_USE_ADVERTISING = Config.enabled(FeatureDef.FT_ID_USE_GOOGLE_ADVERTISING, context);
        if (FT_USE_ADVERTISING) {
            // retrieve and store the advertising id if none is stored yet
            if (!hasStoredAdvertisingId()) {
                // Stores the result only if non-empty, so a failed lookup, which yields "", caches
                // nothing and the next IDManager construction fetches again.
                GenericTask<String> advIdTask = new GenericTask<String>(new AsyncCallback<String>() {
                    @Override
                    public void onFinish(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            setAdvertisingId(result);
                        }
                    }
                });
                advIdTask.execute(new IdRequest(context));
            }
        }
    }

    public String getUniqueDeviceID(Strategy strategy){
        Context context = mContext.get();
        if (null == context) {
            Logger.d("context released, returning empty string");
            return null;
        }

        String id = null;
        // Every source is queried even after an earlier one produced an id; only the first
        // non-empty value is kept.
        if (strategy == Strategy.FALLBACK) {

            String imeiId = getTelephonyDeviceId(context);
            if (!TextUtils.isEmpty(imeiId)) {
                Logger.d("returning telephony.ID " + imeiId);
                id = imeiId;
            }

            String androidId = getAndroidId(context);
            if (TextUtils.isEmpty(id) && !TextUtils.isEmpty(androidId)) {
                Logger.d("returning Android.ID " + androidId);
                id = androidId;
            }

            String advertisingId = null;
            if (FT_USE_ADVERTISING) {
                advertisingId = getAdvertisingId();
            }
            if (TextUtils.isEmpty(id) && !TextUtils.isEmpty(advertisingId)) {
                Logger.d("returning advertising.ID " + advertisingId);
                id = advertisingId;
            }
        }

        // The chosen id is attached to crash reports under the key deviceId.
        if (!TextUtils.isEmpty(id)) {
            Crashlytics.setString("deviceId", id);
        }
        return id;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns "" rather than null when READ_PHONE_STATE is not granted; TextUtils.isEmpty treats
     * both alike, so the caller falls through to the Android ID.
     */
    public static String getTelephonyDeviceId(Context context) {
        return ManifestUtils.hasPermissions(context, Manifest.permission.READ_PHONE_STATE) ? getDeviceId(context) : "";
    }
    
    private String getAdvertisingId(){
    	return sharedPreferencesHelper.getSharedPrefs().getString(PREF_NAME_ADV_ID, null);
    }
    
    private void setAdvertisingId(String advertisingId){
    	sharedPreferencesHelper.getSharedPrefs().edit().putString(PREF_NAME_ADV_ID, advertisingId).apply();
    }
    
    private boolean hasStoredAdvertisingId(){
    	String id = getAdvertisingId();
    	return !TextUtils.isEmpty(id);
    }

    /**
     * Builds a UUID from hash codes: the Android ID hash as the most significant long, and the
     * device-id hash shifted into the upper 32 bits OR'd with the SIM-serial hash as the least
     * significant long. Prefixing "" turns a null value into the text "null", so hashCode is never
     * called on null.
     */
    private static String getDeviceId(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice = "" + tm.getDeviceId();
        final String tmSerial = "" + tm.getSimSerialNumber();

        final String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        final UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        final String deviceId = deviceUuid.toString();

        return deviceId;
    }

    /**
     * Request for retrieving the Advertising ID from Google Play Services.
     */
    static class IdRequest implements AsyncRequest<String> {

        private Context c;

        public IdRequest(Context context) {
            c = context;
        }

        /**
         * Returns null for a null context, otherwise the Play Services advertising ID, or "" if it
         * could not be obtained.
         */
        @Override
        public String execute() {
            if (c == null) {
                return null;
            }
            return getAdvertisingId(c);
        }
    }

    /**
     * Blocking Play Services call; each of the three caught failures leaves adInfo null and yields
     * "".
     */
    private static String getAdvertisingId(Context c) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(c);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }

        return adInfo == null ? "" : adInfo.getId();
    }

}
