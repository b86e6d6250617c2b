/* Stand-in for Google Cloud Messaging's GoogleCloudMessaging (com.google.android.gms.gcm), written from this app's
   callers: register(senderIds) answers a registration id of the stand-in's own, made once per install and kept in
   the app's SharedPreferences. No push ever arrives. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREFS = "com.google.android.gms.gcm.standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_SENDER_IDS = "sender_ids";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new GoogleCloudMessaging(app);
    }

    /**
     * Unlike GCM, which gets the id from Google's servers and may throw IOException, this stub
     * makes a random id locally and keeps it while the joined sender ids stay unchanged.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) {
            if (senders.length() > 0) {
                senders.append(',');
            }
            senders.append(senderId);
        }
        synchronized (GoogleCloudMessaging.class) {
            return registrationId(senders.toString());
        }
    }

    private String registrationId(String senders) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String registrationId = prefs.getString(KEY_REGISTRATION_ID, null);
        if (registrationId == null || !senders.equals(prefs.getString(KEY_SENDER_IDS, null))) {
            registrationId = "standin-gcm-" + UUID.randomUUID().toString();
            prefs.edit().putString(KEY_REGISTRATION_ID, registrationId)
                    .putString(KEY_SENDER_IDS, senders).commit();
        }
        return registrationId;
    }
}
