/* Stand-in for the AppLovin SDK's AppLovinAdView (com.applovin.adview), written from this app's callers
   (BannerProviderAppLovin): a banner View; loadNextAd fills it (adReceived on the main looper), a click on the
   loaded banner calls adClicked; pause/resume/destroy keep the view's state. */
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
    private final AppLovinSdk sdk;
    private final AppLovinAdSize adSize;
    private AppLovinAdLoadListener adLoadListener;
    private AppLovinAdClickListener adClickListener;
    private AppLovinAd shownAd = null;
    private boolean paused;
    private boolean destroyed;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize adSize, Context context) {
        super(context);
        this.sdk = sdk;
        this.adSize = adSize;
        setClickable(true);
    }

    public void setAdLoadListener(AppLovinAdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
    }

    public void setAdClickListener(AppLovinAdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    public void loadNextAd() {
        if (destroyed) {
            return;
        }
        final AppLovinAd ad = AppLovinIncentivizedInterstitial.newAd(sdk);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                shownAd = ad;
                if (adLoadListener != null) {
                    adLoadListener.adReceived(ad);
                }
            }
        });
    }

    /** A click on the loaded banner is an ad click. */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (shownAd == null || destroyed) {
            return handled;
        }
        if (adClickListener != null) {
            adClickListener.adClicked(shownAd);
        }
        return true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        shownAd = null;
        adLoadListener = null;
        adClickListener = null;
    }
}
