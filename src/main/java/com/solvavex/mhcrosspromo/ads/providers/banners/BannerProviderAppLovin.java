/*
 * Shows an AppLovin banner inside a given container, built on the shared SDK instance held by
 * AppLovinProvider. A received ad counts as a view, a failed load as a fail and a click as a
 * click; no close event is raised for banners. The resume, pause and destroy lifecycle calls are
 * passed on to the view, while start and stop do nothing.
 */
package com.solvavex.mhcrosspromo.ads.providers.banners;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.solvavex.mhcrosspromo.R;
import com.solvavex.mhcrosspromo.ads.providers.sdk.AppLovinProvider;
import com.solvavex.mhcrosspromo.ads.providers.AdProvider;
import com.solvavex.mhcrosspromo.interfaces.ActivityCallbacks;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

public class BannerProviderAppLovin extends AdProvider implements ActivityCallbacks {

    private AppLovinAdView adView = null;

    public void loadBannerAd(final Context context,
                             final ViewGroup banner,
                             final String adUnitID,
                             final TrackerEvent eventData) {
        // create the banner at the bottom of the container
        adView = new AppLovinAdView(AppLovinProvider.getInstance().getSdk(), AppLovinAdSize.BANNER, context);

        // Load results come only through this listener, because loadNextAd below takes no callback
        // of its own.
        adView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                onAdView(eventData);
                Log.d("MHXP-ADS", "adReceived");
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                onAdFail(eventData);
                Log.d("MHXP-ADS", "failedToReceiveAd " + errorCode);
            }
        });

        // Clicks come through a listener separate from loads, so both must be set for all three
        // outcomes to be tracked.
        adView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                onAdClick(eventData);
                Log.d("MHXP-ADS", "adClicked");
            }
        });

        // Unlike the AdMob banner, the width fills the container. The height still comes from
        // height_banner_ad, and the rules take effect only under a RelativeLayout parent.
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen.height_banner_ad));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(lp);
        banner.addView(adView);

        // make the request
        adView.loadNextAd();
    }

    @Override
    public void onStart(Activity context) {

    }

    @Override
    public void onStop(Activity context) {

    }

    @Override
    public void onResume(Activity context) {
        // Null before the first loadBannerAd; after a second load, only the newest view is
        // resumed, paused or destroyed.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause(Activity context) {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy(Activity context) {
        if (adView != null) {
            adView.destroy();
        }
    }
}
