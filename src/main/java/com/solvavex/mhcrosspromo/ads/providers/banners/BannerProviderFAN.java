/*
 * Shows a Facebook Audience Network banner in a given container and reports, through AdProvider, a
 * loaded ad as a view, an error as a fail and a click as a click. Of the lifecycle methods, only
 * onDestroy does anything, and it destroys the latest view.
 */
package com.solvavex.mhcrosspromo.ads.providers.banners;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.solvavex.mhcrosspromo.R;
import com.solvavex.mhcrosspromo.ads.providers.AdProvider;
import com.solvavex.mhcrosspromo.interfaces.ActivityCallbacks;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

public class BannerProviderFAN extends AdProvider implements ActivityCallbacks {

    private AdView adView = null;

    public void loadBannerAd(final Context context,
                             final ViewGroup banner,
                             final String adUnitID,
                             final TrackerEvent eventData) {
        // create the banner at the bottom of the container
        adView = new AdView(context, adUnitID, AdSize.BANNER_HEIGHT_50);

        // One listener covers load, error and click; no close event is raised for this banner.
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                onAdFail(eventData);
                Log.d("MHXP-ADS", "onError " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                onAdView(eventData);
                Log.d("MHXP-ADS", "onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
                onAdClick(eventData);
                Log.d("MHXP-ADS", "onAdClicked");
            }
        });

        // The ad unit and the BANNER_HEIGHT_50 size go to the constructor, but the layout height
        // still comes from height_banner_ad, so the two are set independently. The rules take
        // effect only under a RelativeLayout parent.
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen.height_banner_ad));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(lp);
        banner.addView(adView);

        // make the request
        adView.loadAd();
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
        // Only the view from the latest load is destroyed; null means nothing was loaded yet.
        if (adView != null) {
            adView.destroy();
        }
    }
}
