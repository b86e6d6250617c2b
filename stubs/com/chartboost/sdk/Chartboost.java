/* Stand-in for the Chartboost 3.x/4.x SDK's Chartboost singleton (com.chartboost.sdk), written from this app's callers
   (ChartBoostProvider, InterstitialProviderChartboost): sharedChartboost() + onCreate record that the SDK is initialised
   with the given app id/signature; showInterstitial shows a filled ad that closes at once (the delegate's
   didShowInterstitial, didDismissInterstitial on the main looper); onStart/onStop/onDestroy follow the activity. */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Chartboost {

    /** "appId/appSignature" of each onCreate call, in order (a test can read this). */
    public static final List<String> INITIALISED_IDS = Collections.synchronizedList(new ArrayList<String>());

    /** Locations of the interstitials shown so far, in order (a test can read this). */
    public static final List<String> SHOWN_LOCATIONS = Collections.synchronizedList(new ArrayList<String>());

    private static Chartboost shared = null;

    private Activity activity;
    private String appId;
    private String appSignature;
    private ChartboostDelegate delegate;
    private boolean started;

    private Chartboost() {
    }

    public static synchronized Chartboost sharedChartboost() {
        if (shared == null) {
            shared = new Chartboost();
        }
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.activity = activity;
        this.appId = appId;
        this.appSignature = appSignature;
        this.delegate = delegate;
        INITIALISED_IDS.add(appId + "/" + appSignature);
    }

    public void setDelegate(ChartboostDelegate delegate) {
        this.delegate = delegate;
    }

    public void onStart(Activity activity) {
        this.activity = activity;
        started = true;
    }

    public void onStop(Activity activity) {
        started = false;
    }

    public void onDestroy(Activity activity) {
        if (this.activity == activity) {
            this.activity = null;
        }
        started = false;
    }

    /** Shows the interstitial at the location; the stand-in ad closes at once. The delegate is the one set when called. */
    public void showInterstitial(final String location) {
        SHOWN_LOCATIONS.add(location);
        final ChartboostDelegate d = delegate;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (d != null) {
                    d.didShowInterstitial(location);
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (d != null) {
                    d.didDismissInterstitial(location);
                }
            }
        });
    }
}
