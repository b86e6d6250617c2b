package com.solvavex.solitaire.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.receivers.BaseBroadcastReceiver.NotificationId;

import net.zenvevik.android.utils.Logger;

/**
 * Handles GCM registration and caches the registration ID, tied to the app's versionCode, in the
 * "gcm" preferences file. Also turns push payloads into user notifications.
 */
public class GCMHelper {
    private GoogleCloudMessaging gcm;
    private String regid;
    private String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String FILE_NAME = "gcm";
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * A missing or unrecognised push_type gives a notification with a null message and
     * NotificationId.invalid. The update and silent types give the same invalid result.
     */
    public static UserNotification getNotificationMessage(Context context, Bundle bundle) {
        String message = null;
        NotificationId notificationId = NotificationId.invalid;
        if (bundle.containsKey(Keys.push_type.name())) {
            try {
                String envelope = bundle.getString(Keys.push_type.name());
                PushType pushType = GCMHelper.PushType.valueOf(envelope);
                switch (pushType) {
                    case update:
                    case silent:
                        break;
                    case leaderboard_pass:
                        if (bundle.containsKey(Keys.message_id.name())) {
                            String messageId = bundle.getString(Keys.message_id.name());
                            // An unknown message_id throws here, before notificationId is
                            // assigned, so the whole notification stays invalid rather than
                            // falling back to anonymous.
                            MessageId ci = MessageId.valueOf(messageId);
                            message = context.getResources().getString(ci.getResId());
                        } else {
                            // A leaderboard pass without a message_id uses the anonymous text.
                            message = context.getResources().getString(MessageId.anonymous.getResId());
                        }
                        notificationId = NotificationId.leaderboardPass;
                        break;
                    case invite_friend:
                        message = context.getResources().getString(R.string.notification_invite_friend);
                        notificationId = NotificationId.inviteFriend;
                        break;
                }
            } catch (IllegalArgumentException ex) {
                AnalyticsHelper.logCrashlyticsException(ex);
            }
        }
        return new UserNotification(message, notificationId);
    }

    /**
     * Registers only when no cached ID is valid for the current app version. Registration runs
     * asynchronously, so regid may still be empty when this returns.
     */
    public void init(Context context) {
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (Utils.checkPlayServices(context)) {
            gcm = GoogleCloudMessaging.getInstance(context);
            regid = getRegistrationId(context);
            if(TextUtils.isEmpty(regid)) {
                registerInBackground(context);
            }
        } else {
            Logger.d("No valid Google Play Services APK found.");
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    public String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Logger.d("Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Logger.d("App version changed.");
            return "";
        }
        return registrationId;
    }

            /**
             * @return Application's {@code SharedPreferences}.
             */
    private SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }


    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown unchecked. Inside registerInBackground it is caught by the generic handler;
            // elsewhere it propagates to the caller.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }



    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground(final Context context) {
        // register blocks on the network and must stay off the main thread. gcm and regid are
        // written from the background thread.
        new AsyncTask<Void, String, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // If this throws, nothing is stored, so the next init call tries to register
                    // again.
                    regid = gcm.register(SENDER_ID);
                    String msg = "Device registered";

                    Logger.d(msg);
                    sendRegistrationIdToBackend(regid);

                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, regid);
                } catch (Exception ex) {
                    String msg = "Error :" + ex.getMessage();
                    // Failures are only logged, and nothing here schedules a retry.
                    AnalyticsHelper.logCrashlyticsException(ex);
                }
                return null;
            }
        }.execute(null, null, null);
    }

    /**
     * Only logs the call; the registration ID is not sent anywhere.
     */
    private void sendRegistrationIdToBackend(String regid) {
        Logger.d("Sending registration id to backend");
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Logger.d("Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        // The version stored next to the ID is what getRegistrationId compares, so an app update
        // invalidates the cached ID.
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // apply writes the preferences asynchronously.
        editor.apply();
    }

    public enum Keys {
        push_type,
        //message type - id
        message_id,
        //user name
        name
    }

    public enum PushType {
        silent,
        leaderboard_pass,
        update,
        invite_friend
    }

    public enum MessageId {
        anonymous(R.string.notification_passed_by_someone),
        friend(R.string.notification_passed_by_friend);

        MessageId(int id) {
            resId = id;
        }

        int resId;

        public int getResId() {
            return resId;
        }
    }

    /**
     * A null message means there is nothing to show. isInvalid is true when no notification type
     * was set.
     */
    public static class UserNotification {
        String message;
        NotificationId notificationId;

        public UserNotification(String message, NotificationId notificationId) {
            this.message = message;
            this.notificationId = notificationId;
        }

        public String getMessage() {
            return message;
        }

        public boolean hasMessage() {
            return this.message != null;
        }

        public boolean isInvalid() {
            return notificationId == NotificationId.invalid;
        }

        public boolean isDebug() {
            return notificationId == NotificationId.gcmDebug;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public NotificationId getNotificationId() {
            return notificationId;
        }

        public void setNotificationId(NotificationId notificationId) {
            this.notificationId = notificationId;
        }
    }
}
