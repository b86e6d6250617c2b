/*
 * Plays AppLovin incentivized videos. preload creates a fresh interstitial from the provider's
 * SDK, starts loading it, and tells an optional callback whether a video arrived. loadBannerAd
 * shows the video only when the SDK says it is ready. A view is counted only when the video is
 * watched fully. When the video is hidden, a close is reported and the next video is preloaded
 * with no callback. preload has to run before loadBannerAd, otherwise nothing is shown.
 */
package com.solvavex.mhcrosspromo.ads.providers.videos;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.solvavex.mhcrosspromo.ads.interfaces.IVideoProvider;
import com.solvavex.mhcrosspromo.ads.providers.sdk.AppLovinProvider;
import com.solvavex.mhcrosspromo.interfaces.ActivityCallbacks;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

import java.util.Map;

public class VideoProviderAppLovin
        extends IVideoProvider
        implements ActivityCallbacks {


    /**
     * True after a load succeeds, false at the start of each preload and after a failed load;
     * canShowVideo asks the SDK directly instead of this flag.
     */
    public boolean videoPreloaded = false;
    /**
     * Current interstitial; each preload replaces it, so a show uses whichever one was created
     * last.
     */
    AppLovinIncentivizedInterstitial myIncentInter;


    @Override
    public void preload(final VideoAdCallback callback) {
        // A new object on every call; the previous one is dropped.
        myIncentInter = AppLovinIncentivizedInterstitial.create(AppLovinProvider.getInstance().getSdk());
        // Reset before loading so it never reads true for an older video while a new load is in
        // flight.
        videoPreloaded = false;

        // If create returns null, no load starts and the callback is never called.
        if(myIncentInter!=null) {
            myIncentInter.preload(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd ad) {
                    Log.d("MHXP-ADS", "adReceived");
                    videoPreloaded = true;

                    // The callback can be null, as in the reload from adHidden.
                    if(callback!=null)
                        callback.onVideoAvailable();
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    videoPreloaded = false;

                    if(callback!=null)
                        callback.onVideoNotAvailable();
                    Log.d("MHXP-ADS", "failedToReceiveAd " + errorCode);
                }
            });
        }
    }

    @Override
    public boolean canShowVideo() {
        // False until preload has created an object and the SDK reports its ad ready.
        boolean ready = myIncentInter!=null && myIncentInter.isAdReadyToDisplay();

        Log.d("MHXP-ADS", "isAdReady " + ready );
        return ready;
    }


    @Override
    public void loadBannerAd(final Context context,
                             final ViewGroup banner,
                             final String adUnitID,
                             final TrackerEvent eventData) {
        // display the video only when one is ready
        if(canShowVideo() && myIncentInter!=null) {

            // The cast throws ClassCastException if the context is not an Activity.
            myIncentInter.show((Activity) context,

                    new AppLovinAdRewardListener() {
                        // Reward outcomes are only logged; none of them affects tracking.
                        @Override
                        public void userRewardVerified(AppLovinAd ad, Map response) {
                            Log.d("MHXP-ADS", "reward");
                        }

                        @Override
                        public void userOverQuota(AppLovinAd ad, Map response) {
                            Log.d("MHXP-ADS", "userOverQuota");

                        }

                        @Override
                        public void userRewardRejected(AppLovinAd ad, Map response) {
                            Log.d("MHXP-ADS", "userRewardRejected");
                        }

                        @Override
                        public void validationRequestFailed(AppLovinAd ad, int responseCode) {
                            Log.d("MHXP-ADS", "validationRequestFailed " + responseCode);
                        }

                        @Override
                        public void userDeclinedToViewAd(AppLovinAd ad) {
                            Log.d("MHXP-ADS", "userDeclinedToViewAd ");
                        }
                    },
                    new AppLovinAdVideoPlaybackListener() {

                        @Override
                        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                            Log.d("MHXP-ADS", "start");
                        }

                        @Override
                        public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {

                            //v == percentage watched
                            //b == if the video is fully watched or not
                            Log.d("MHXP-ADS", "v " + v + " finished? " + b);
                            // Example: a user who stops at 40% gets b false, so no view is
                            // counted, though adHidden still reports the close.
                            if (b) {
                                onAdView(eventData);
                            }
                        }
                    },
                    new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd ad) {

                        }

                        @Override
                        public void adHidden(AppLovinAd ad) {
                            // call close callback
                            onAdClosed(eventData);
                            // Preloads the next video so a later loadBannerAd can find one ready;
                            // passing null means nobody is notified of that load.
                            preload(null);
                        }
                    }
            );
        }
    }


    @Override
    public String getProviderName() {
        return AppLovinProvider.getInstance().getName();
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
