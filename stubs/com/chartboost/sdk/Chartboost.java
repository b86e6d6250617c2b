/* Stand-in for the Chartboost 3.x/4.x SDK's Chartboost singleton (com.chartboost.sdk), written from this app's callers
   (ChartBoostProvider, InterstitialProviderChartboost): sharedChartboost() + onCreate set the delegate; showInterstitial
   shows a filled ad that closes at once (the delegate's didShowInterstitial, didDismissInterstitial on the main looper);
   onStart/onStop/onDestroy, which follow the activity, do nothing. */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Chartboost {

    private static Chartboost shared = null;

    private ChartboostDelegate delegate;

    private Chartboost() {
    }

    public static synchronized Chartboost sharedChartboost() {
        if (shared == null) {
            shared = new Chartboost();
        }
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.delegate = delegate;
    }

    public void setDelegate(ChartboostDelegate delegate) {
        this.delegate = delegate;
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /** Shows the interstitial at the location; the stand-in ad closes at once. The delegate is the one set when called. */
    public void showInterstitial(final String location) {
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
