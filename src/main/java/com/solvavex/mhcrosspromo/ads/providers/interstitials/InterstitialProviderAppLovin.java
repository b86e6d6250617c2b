/*
 * Loads an AppLovin interstitial through the shared SDK from AppLovinProvider and shows it as soon
 * as an ad is received. A dialog bound to the context carries the display, hide and click
 * listeners, while the SDK's ad service does the loading; the received ad is then rendered into
 * that dialog. Display counts as a view, hiding as a close, a click as a click and a load failure
 * as a fail. The lifecycle methods do nothing.
 */
package com.solvavex.mhcrosspromo.ads.providers.interstitials;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.solvavex.mhcrosspromo.ads.providers.sdk.AppLovinProvider;
import com.solvavex.mhcrosspromo.ads.providers.AdProvider;
import com.solvavex.mhcrosspromo.interfaces.ActivityCallbacks;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

public class InterstitialProviderAppLovin extends AdProvider implements ActivityCallbacks {

    /**
     * The load listener reads this field when an ad arrives, so the ad renders into whichever
     * dialog the latest call created.
     */
    private AppLovinInterstitialAdDialog interstitial = null;

    public void loadBannerAd(final Context context,
                             final ViewGroup banner,
                             final String adUnitID,
                             final TrackerEvent eventData) {
        AppLovinSdk sdk = AppLovinProvider.getInstance().getSdk();

        // create the interstitial; it is shown once an ad is received
        interstitial = AppLovinInterstitialAd.create(sdk, context);

        // The listeners go on the dialog before the ad is requested, so the display and hide
        // events of the shown ad reach them.
        interstitial.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                onAdView(eventData);
                Log.d("MHXP-ADS", "adDisplayed");
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                onAdClosed(eventData);
                Log.d("MHXP-ADS", "adHidden");
            }
        });

        interstitial.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                onAdClick(eventData);
                Log.d("MHXP-ADS", "adClicked");
            }
        });

        // make the request
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                // A received ad is shown at once; the view is tracked only when the dialog reports
                // adDisplayed, not here.
                interstitial.showAndRender(ad);
                Log.d("MHXP-ADS", "showing AppLovin");
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                onAdFail(eventData);
                Log.d("MHXP-ADS", "failedToReceiveAd " + errorCode);
            }
        });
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
