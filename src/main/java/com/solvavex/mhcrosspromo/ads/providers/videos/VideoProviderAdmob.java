/*
 * Loads an AdMob interstitial for the given ad unit and shows it as soon as it has loaded. Each
 * loadBannerAd call creates a new interstitial in the shared field that canShowVideo reads. Its
 * listener captures that call's eventData, reporting close and view when the ad is dismissed, or a
 * failure when loading fails. The preload and lifecycle methods take no action.
 */
package com.solvavex.mhcrosspromo.ads.providers.videos;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.solvavex.mhcrosspromo.ads.interfaces.IVideoProvider;
import com.solvavex.mhcrosspromo.ads.providers.sdk.AdMobProvider;
import com.solvavex.mhcrosspromo.interfaces.ActivityCallbacks;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

public class VideoProviderAdmob
        extends IVideoProvider
        implements ActivityCallbacks {


    /**
     * Most recently created interstitial; null until the first loadBannerAd and replaced on each
     * later call.
     */
    InterstitialAd interstitial;


    @Override
    public void preload(VideoAdCallback callback) {

    }

    @Override
    public boolean canShowVideo() {
        // False before the first loadBannerAd and while the current interstitial is still loading.
        return interstitial != null && interstitial.isLoaded();
    }

    @Override
    public void loadBannerAd(final Context context,
                             final ViewGroup banner,
                             final String adUnitID,
                             final TrackerEvent eventData) {
        // create the interstitial; it is shown once loaded
        interstitial = new InterstitialAd(context);
        // The ad unit and listener are set before loadAd below, so the load results reach this
        // listener.
        interstitial.setAdUnitId(adUnitID);

        // set the ad listener
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each dismissal of a shown interstitial is reported as a close and counted as a
                // view, both with the eventData captured from this loadBannerAd call.
                super.onAdClosed();

                // callback to close
                VideoProviderAdmob.this.onAdClosed(eventData);

                // count as a view
                onAdView(eventData);

                Log.d("MHXP-ADS", "onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Reports the failure with the same captured event; nothing is shown for this
                // request.
                onAdFail(eventData);
                Log.d("MHXP-ADS", "onAdFailedToLoad " + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                Log.d("MHXP-ADS", "onAdLeftApplication ");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                Log.d("MHXP-ADS", "onAdOpened ");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // Checks isLoaded through the field before showing, rather than showing
                // unconditionally.
                if(canShowVideo()){
                    interstitial.show();
                    Log.d("MHXP-ADS", "showing admob");
                }else{
                    Log.d("MHXP-ADS", "Admob not available ");
                }
            }
        });

        // build new adrequest
        AdRequest adRequest = new AdRequest.Builder()
                .build();


        // make the request
        interstitial.loadAd(adRequest);
    }


    @Override
    public String getProviderName() {
        return AdMobProvider.getInstance().getName();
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
