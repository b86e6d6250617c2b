/*
 * Shows a Chartboost interstitial through the shared SDK held by ChartBoostProvider, using
 * adUnitID as the location. Each load installs its own delegate, which maps a show to a view, a
 * click to a click, a dismiss to a close and a load failure to a fail. Unlike the other
 * interstitial providers, this one forwards the start, stop and destroy lifecycle calls to the
 * SDK, each only when the SDK exists.
 */
package com.solvavex.mhcrosspromo.ads.providers.interstitials;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDefaultDelegate;
import com.solvavex.mhcrosspromo.ads.providers.sdk.ChartBoostProvider;
import com.solvavex.mhcrosspromo.ads.providers.AdProvider;
import com.solvavex.mhcrosspromo.interfaces.ActivityCallbacks;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

public class InterstitialProviderChartboost extends AdProvider implements ActivityCallbacks {


    public void loadBannerAd(final Context context,
                             final ViewGroup banner,
                             final String adUnitID,
                             final TrackerEvent eventData) {
        Chartboost sdk = ChartBoostProvider.getInstance().getSdk();
        // With no SDK the request fails at once: the fail is tracked and passed on, and no
        // delegate is set.
        if (sdk == null) {
            Log.d("MHXP-ADS", "Chartboost not available ");
            onAdFail(eventData);
            return;
        }

        // The SDK is shared, so this replaces any delegate from an earlier call, and later events
        // are tracked with this call's eventData.
        sdk.setDelegate(new ChartboostDefaultDelegate() {
            @Override
            public void didShowInterstitial(String location) {
                onAdView(eventData);
                Log.d("MHXP-ADS", "didShowInterstitial " + location);
            }

            @Override
            public void didClickInterstitial(String location) {
                onAdClick(eventData);
                Log.d("MHXP-ADS", "didClickInterstitial " + location);
            }

            @Override
            public void didDismissInterstitial(String location) {
                onAdClosed(eventData);
                Log.d("MHXP-ADS", "didDismissInterstitial " + location);
            }

            @Override
            public void didFailToLoadInterstitial(String location) {
                onAdFail(eventData);
                Log.d("MHXP-ADS", "didFailToLoadInterstitial " + location);
            }
        });

        // the interstitial is loaded when not cached yet, then shown; adUnitID is the location
        sdk.onStart((Activity) context);
        // Runs after sdk.onStart above; its cast requires context to be an Activity and throws
        // ClassCastException for any other Context.
        sdk.showInterstitial(adUnitID);
        Log.d("MHXP-ADS", "showing Chartboost " + adUnitID);
    }

    @Override
    public void onStart(Activity context) {
        // Fetches the SDK afresh on each call, so lifecycle calls made while no SDK exists are
        // skipped.
        Chartboost sdk = ChartBoostProvider.getInstance().getSdk();
        if (sdk != null) {
            sdk.onStart(context);
        }
    }

    @Override
    public void onStop(Activity context) {
        Chartboost sdk = ChartBoostProvider.getInstance().getSdk();
        if (sdk != null) {
            sdk.onStop(context);
        }
    }

    @Override
    public void onResume(Activity context) {

    }

    @Override
    public void onPause(Activity context) {

    }

    @Override
    public void onDestroy(Activity context) {
        Chartboost sdk = ChartBoostProvider.getInstance().getSdk();
        if (sdk != null) {
            sdk.onDestroy(context);
        }
    }
}
