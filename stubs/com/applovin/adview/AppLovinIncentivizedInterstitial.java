/* Stand-in for the AppLovin SDK's AppLovinIncentivizedInterstitial (com.applovin.adview), written from this app's
   callers (VideoProviderAppLovin): preload fills an ad; show plays it through and calls the listeners on the main looper. */
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class AppLovinIncentivizedInterstitial {

    private AppLovinAd loadedAd = null;

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial();
    }

    /** Loads a (filled) ad; the listener gets adReceived on the main looper. */
    public void preload(final AppLovinAdLoadListener listener) {
        final AppLovinAd ad = newAd();
        post(new Runnable() {
            @Override
            public void run() {
                loadedAd = ad;
                if (listener != null) {
                    listener.adReceived(ad);
                }
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return loadedAd != null;
    }

    /** Plays the loaded ad (or a freshly filled one) through to the end, each listener in turn. */
    public void show(Activity activity,
                     final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener) {
        final AppLovinAd ad = loadedAd != null ? loadedAd : newAd();
        loadedAd = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (playbackListener != null) {
                    playbackListener.videoPlaybackBegan(ad);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (playbackListener != null) {
                    playbackListener.videoPlaybackEnded(ad, 100.0, true);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) {
                    Map<String, String> response = new HashMap<String, String>();
                    rewardListener.userRewardVerified(ad, response);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adHidden(ad);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Hands out a new filled ad (also used by AppLovinAdView and AppLovinAdService). */
    public static AppLovinAd newAd() {
        return new AppLovinAd() {
        };
    }
}
