/* Stand-in for the AppLovin SDK's AppLovinInterstitialAdDialog (com.applovin.adview), written from this app's callers
   (InterstitialProviderAppLovin): showAndRender shows the ad and the stand-in ad closes at once (adDisplayed, adHidden
   on the main looper). */
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLovinInterstitialAdDialog {

    /** Ads shown so far, in order (a test can read this). */
    public static final List<AppLovinAd> SHOWN_ADS = Collections.synchronizedList(new ArrayList<AppLovinAd>());

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AppLovinSdk sdk;
    private final Context context;
    private AppLovinAdDisplayListener adDisplayListener;
    private AppLovinAdClickListener adClickListener;
    private boolean showing;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk, Context context) {
        this.sdk = sdk;
        this.context = context;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener adDisplayListener) {
        this.adDisplayListener = adDisplayListener;
    }

    public void setAdClickListener(AppLovinAdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    public void showAndRender(final AppLovinAd ad) {
        SHOWN_ADS.add(ad);
        showing = true;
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
                showing = false;
                if (adDisplayListener != null) {
                    adDisplayListener.adHidden(ad);
                }
            }
        });
    }
}
