/*
 * Loads an AdMob interstitial and shows it as soon as it has loaded, so one call to loadBannerAd
 * both requests and displays the ad. Opening counts as a view, leaving the app as a click, closing
 * as a close and a load failure as a fail. None of the lifecycle methods do anything here.
 */
package com.solvavex.mhcrosspromo.ads.providers.interstitials;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solvavex.mhcrosspromo.ads.providers.AdProvider;
import com.solvavex.mhcrosspromo.interfaces.ActivityCallbacks;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

public class InterstitialProviderAdmob extends AdProvider implements ActivityCallbacks {

    /**
     * Kept in a field so the listener's onAdLoaded can reach the ad it shows; each load replaces
     * it.
     */
    private InterstitialAd interstitial = null;

    public void loadBannerAd(final Context context,
                             final ViewGroup banner,
                             final String adUnitID,
                             final TrackerEvent eventData) {
        // create the interstitial; it is shown once loaded
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(adUnitID);

        // set the ad listener
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The outer class must be named here. The anonymous AdListener has its own
                // no-argument onAdClosed, which hides AdProvider's one-argument method from an
                // unqualified call.
                InterstitialProviderAdmob.this.onAdClosed(eventData);
                Log.d("MHXP-ADS", "onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                onAdFail(eventData);
                Log.d("MHXP-ADS", "onAdFailedToLoad " + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the application is what counts as a click here; onAdOpened counts as the
                // view instead.
                super.onAdLeftApplication();
                onAdClick(eventData);
                Log.d("MHXP-ADS", "onAdLeftApplication ");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                onAdView(eventData);
                Log.d("MHXP-ADS", "onAdOpened ");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Shows the ad only when isLoaded confirms it; otherwise it just logs, and no fail
                // is tracked.
                if (interstitial.isLoaded()) {
                    interstitial.show();
                    Log.d("MHXP-ADS", "showing admob");
                } else {
                    Log.d("MHXP-ADS", "Admob not available ");
                }
            }
        });

        // make the request
        interstitial.loadAd(new AdRequest.Builder().build());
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

    }
}
