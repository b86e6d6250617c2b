/* Stand-in for the AppLovin SDK's AppLovinAdView (com.applovin.adview), written from this app's callers
   (BannerProviderAppLovin): a banner View; loadNextAd fills it (adReceived on the main looper) until destroy. */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends View {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AppLovinAdLoadListener adLoadListener;
    private boolean destroyed;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize adSize, Context context) {
        super(context);
    }

    public void setAdLoadListener(AppLovinAdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    public void setAdClickListener(AppLovinAdClickListener adClickListener) {
    }

    /**
     * Each call here posts a new filled ad to adReceived and never calls failedToReceiveAd, while
     * the SDK fetches over the network and can fail.
     */
    public void loadNextAd() {
        if (destroyed) {
            return;
        }
        final AppLovinAd ad = AppLovinIncentivizedInterstitial.newAd();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adLoadListener != null) {
                    adLoadListener.adReceived(ad);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        adLoadListener = null;
    }
}
