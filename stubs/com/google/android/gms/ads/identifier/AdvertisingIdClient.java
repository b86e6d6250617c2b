/* Stand-in for Google Play services' AdvertisingIdClient (com.google.android.gms.ads.identifier), written from this
   app's callers: answers an advertising id of the stand-in's own (a random UUID kept in the app's SharedPreferences,
   stable for the install) with limit-ad-tracking off. */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public final class AdvertisingIdClient {

    private static final String PREFS = "com.google.android.gms.ads.identifier.standin";
    private static final String KEY_ID = "advertising_id";

    /**
     * Unlike Play services, which throws IllegalStateException when this is called on the main
     * thread, this stub runs on any thread and never throws the declared exceptions.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (AdvertisingIdClient.class) {
            SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return new Info(id, false);
        }
    }

    public static final class Info {

        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
