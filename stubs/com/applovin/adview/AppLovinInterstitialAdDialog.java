/* Stand-in for the AppLovin SDK's AppLovinInterstitialAdDialog (com.applovin.adview), written from this app's callers
   (InterstitialProviderAppLovin): showAndRender shows the ad and the stand-in ad closes at once (adDisplayed, adHidden
   on the main looper). */
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AppLovinAdDisplayListener adDisplayListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener adDisplayListener) {
        this.adDisplayListener = adDisplayListener;
    }

    public void setAdClickListener(AppLovinAdClickListener adClickListener) {
    }

    public void showAndRender(final AppLovinAd ad) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adDisplayListener != null) {
                    adDisplayListener.adDisplayed(ad);
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adDisplayListener != null) {
                    adDisplayListener.adHidden(ad);
                }
            }
        });
    }
}
