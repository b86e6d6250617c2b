/*
 * Shared base for the app's activities that wires up third-party SDKs and lifecycle bookkeeping.
 * onCreate sets the requested orientation and starts crash reporting, tagged with the stored user
 * id when there is one. It then initialises Swrve, GCM and install tracking only when their
 * feature flags are on, and reports any init failure to Crashlytics instead of throwing. The
 * start/stop and resume/pause callbacks open and close analytics sessions and keep the
 * inBackground flag, the paused flag and the application's foreground flag in step, so subclasses
 * can query them.
 */
package com.solvavex.solitaire.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.build.ApiKeys;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.helpers.GCMHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.modules.SwrveHelper;
import com.mobileapptracker.MobileAppTracker;
import com.swrve.sdk.SwrveInstance;

import io.fabric.sdk.android.Fabric;

import net.zenvevik.android.utils.Logger;

public abstract class BaseActivity extends BaseGameActivity {
    AppEventsLogger appEventsLogger;
    /**
     * True between onStop and the next onStart; read through isInBackground.
     */
    private boolean inBackground;
    /**
     * Stays null unless the tune feature flag is on, which is why onStart null-checks it before
     * use.
     */
    protected MobileAppTracker mobileAppTracker;

    public AppEventsLogger getAppEventsLogger() {
        return appEventsLogger;
    }

    /**
     * Set in onPause and cleared in onResume; read through isPaused.
     */
    boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());

        if(Config.isUiTabletOrientation(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // This request is issued after the sensor request above, so it is the one that stands:
        // portrait unless the tablet override is on, otherwise unspecified.
        if(!Config.isUiTabletOrientationOverride(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);


        GlobalEventBus.onDestroy();

        Fabric.with(this, new Crashlytics());


        // The user id is attached to crash reports only when it is non-empty.
        User user = new User(this);
        String userId = user.getUserId();

        if (!TextUtils.isEmpty(userId)) {
            Crashlytics.setUserIdentifier(userId);
        }

        Logger.setLoggingEnabled(false);

        // Swrve
        try {
            // Swrve init errors are reported and swallowed so that a failing SDK does not stop the
            // activity from starting.
            if(Config.enabled(FeatureDef.FT_SWRVE))
                SwrveHelper.init(this);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }

        if (Config.enabled(FeatureDef.FT_SOUNDS))
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if(Config.enabled(FeatureDef.FT_GCM))
            try {
                GCMHelper gcmHelper = new GCMHelper();
                gcmHelper.init(this);
            } catch (Exception e) {
                AnalyticsHelper.logCrashlyticsException(e);
            }
        // Tracking identifiers are gathered on a background thread, because the advertising-id
        // lookup blocks on Google Play services and cannot run on the main thread.
        if(Config.enabled(FeatureDef.FT_TUNE)) {
            //init MAT
            mobileAppTracker = MobileAppTracker.init(getApplicationContext(), ApiKeys.TrackingAcquisition.MobileAppTracker.advertiserId, ApiKeys.TrackingAcquisition.MobileAppTracker.conversionKey);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Used to decide if limit Ad Tracking is enabled, but from GPS Services instead
                    try {
                        // If this lookup fails for any reason, including the library being absent,
                        // the Settings.Secure ANDROID_ID is sent instead.
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                        mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                    } catch (Exception e) {// Fall back also if the library is not found
                        mobileAppTracker.setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    }

                    try {
                        // Errors here, such as a missing phone-state permission, are logged and
                        // skipped; an empty device id is not sent.
                        TelephonyManager tm = (TelephonyManager) BaseActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                        String deviceId = tm.getDeviceId();
                        if (!TextUtils.isEmpty(deviceId))
                            mobileAppTracker.setDeviceId(deviceId);
                    } catch (Exception e) {
                        AnalyticsHelper.logCrashlyticsException(e);
                    }

                    try {
                        // A null Wi-Fi service is skipped; a null connection info raises a
                        // NullPointerException, which is logged.
                        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
                        if (wm != null)
                            mobileAppTracker.setMacAddress(wm.getConnectionInfo().getMacAddress());
                    } catch (NullPointerException e) {
                        AnalyticsHelper.logCrashlyticsException(e);
                    }

                }
            }).start();


        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a change against the orientation in the current resources configuration is tracked;
        // the flag sent tells whether the new orientation is portrait.
        if (newConfig.orientation != getResources().getConfiguration().orientation) {
            GoogleAnalyticsHandler.trackOrientation(EventDefinitions.ActionOrientation.change, newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onEndSession in onStop. When the tracker exists, each start also records
        // referral sources and a session.
        AnalyticsHelper.onStartSession(this);
        inBackground = false;

        if(mobileAppTracker != null) {
            mobileAppTracker.setReferralSources(this);
            mobileAppTracker.measureSession();
        }

    }



    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Facebook app activation is logged on every resume, using the app id from string
        // resources.
        AppEventsLogger.activateApp(this, getString(R.string.fb_app_id));
        if (Config.enabled(FeatureDef.FT_SWRVE))
            SwrveInstance.getInstance().onResume();

        {
            // The application-wide foreground flag is set true here and false in onPause.
            SolitaireApplication app = (SolitaireApplication) getApplication();

            app.setForeground(true);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (Config.enabled(FeatureDef.FT_SWRVE))
            SwrveInstance.getInstance().onPause();

        {
            SolitaireApplication app = (SolitaireApplication) getApplication();
            app.setForeground(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsHelper.onEndSession(this);
        inBackground = true;
    }

    @Override
    protected void onDestroy() {
        // Swrve lifecycle forwarding is gated by the same feature flag as its init in onCreate.
        if (Config.enabled(FeatureDef.FT_SWRVE))
            SwrveInstance.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        SwrveInstance.getInstance().onLowMemory();
    }

    /**
     * Casts the found view to the requested type. A mismatched type throws ClassCastException, and
     * a missing id returns null.
     */
    public <T extends View> T findViewById(int id, Class<T> type) {
        return (type.cast(findViewById(id)));
    }


    public boolean isInBackground() {
        return inBackground;
    }
}
