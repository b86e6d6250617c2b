/* Stand-in for the AppLovin SDK's AppLovinAdService (com.applovin.sdk), written from this app's callers
   (InterstitialProviderAppLovin): loadNextAd fills an ad of the given size; the listener gets adReceived on the main looper. */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinIncentivizedInterstitial;

public class AppLovinAdService {

    AppLovinAdService() {
    }

    public void loadNextAd(AppLovinAdSize adSize, final AppLovinAdLoadListener listener) {
        final AppLovinAd ad = AppLovinIncentivizedInterstitial.newAd();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.adReceived(ad);
                }
            }
        });
    }
}
