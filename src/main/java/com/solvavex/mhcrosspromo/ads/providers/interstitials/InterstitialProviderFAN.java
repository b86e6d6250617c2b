/*
 * Loads a Facebook Audience Network interstitial and shows it once loaded, reporting display as a
 * view, dismissal as a close, a click as a click and an error as a fail. Dismissal also destroys
 * the ad. onDestroy destroys the latest ad when the activity ends; the other lifecycle methods do
 * nothing.
 */
package com.solvavex.mhcrosspromo.ads.providers.interstitials;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.solvavex.mhcrosspromo.ads.providers.AdProvider;
import com.solvavex.mhcrosspromo.interfaces.ActivityCallbacks;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

public class InterstitialProviderFAN extends AdProvider implements ActivityCallbacks {

    /**
     * Kept so the listener and onDestroy can reach the ad; each load replaces it.
     */
    private InterstitialAd interstitial = null;

    public void loadBannerAd(final Context context,
                             final ViewGroup banner,
                             final String adUnitID,
                             final TrackerEvent eventData) {
        // create the interstitial; it is shown once loaded
        interstitial = new InterstitialAd(context, adUnitID);

        // Set before loadAd so the load callback that triggers show is received.
        interstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                onAdView(eventData);
                Log.d("MHXP-ADS", "onInterstitialDisplayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                onAdClosed(eventData);
                interstitial.destroy();
                Log.d("MHXP-ADS", "onInterstitialDismissed");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                onAdFail(eventData);
                Log.d("MHXP-ADS", "onError " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Loading and showing are one step here; the view is tracked only in
                // onInterstitialDisplayed, not in this method.
                interstitial.show();
                Log.d("MHXP-ADS", "showing FAN");
            }

            @Override
            public void onAdClicked(Ad ad) {
                onAdClick(eventData);
                Log.d("MHXP-ADS", "onAdClicked");
            }
        });

        // make the request
        interstitial.loadAd();
    }

    @Override
    public void onStart(Activity context) {

    }

    @Override
    public void onStop(Activity context) {

    }

    @Override
    public void onResume(Activity context) {

    }

    @Override
    public void onPause(Activity context) {

    }

    @Override
    public void onDestroy(Activity context) {
        // Null only before the first load.
        if (interstitial != null) {
            interstitial.destroy();
        }
    }
}
