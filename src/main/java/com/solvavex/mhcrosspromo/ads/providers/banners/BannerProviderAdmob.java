/*
 * Shows an AdMob banner inside a given container and reports its outcomes through AdProvider's
 * tracking and callback. A loaded ad counts as a view, a load failure as a fail and an opened ad
 * as a click. The resume, pause and destroy lifecycle calls are passed on to the view, so the host
 * must forward them for the banner to follow its activity; start and stop do nothing.
 */
package com.solvavex.mhcrosspromo.ads.providers.banners;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.solvavex.mhcrosspromo.R;
import com.solvavex.mhcrosspromo.ads.providers.AdProvider;
import com.solvavex.mhcrosspromo.interfaces.ActivityCallbacks;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

public class BannerProviderAdmob extends AdProvider implements ActivityCallbacks {

    /**
     * Holds the view from the latest loadBannerAd and is null before the first load, which is why
     * each lifecycle method checks it. A second load replaces it, so later lifecycle calls reach
     * only the newest view.
     */
    private AdView adView = null;

    public void loadBannerAd(final Context context,
                             final ViewGroup banner,
                             final String adUnitID,
                             final TrackerEvent eventData) {
        // create the banner at the bottom of the container
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitID);

        // Set before the request is made, so every outcome of the request goes through this
        // listener.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                onAdView(eventData);
                Log.d("MHXP-ADS", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                onAdFail(eventData);
                Log.d("MHXP-ADS", "onAdFailedToLoad " + errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                onAdClick(eventData);
                Log.d("MHXP-ADS", "onAdOpened ");
            }
        });

        // The width wraps the ad and the height comes from the height_banner_ad dimension; the two
        // addRule calls take effect only when banner is a RelativeLayout.
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        context.getResources().getDimensionPixelSize(R.dimen.height_banner_ad));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView.setLayoutParams(lp);
        banner.addView(adView);

        // make the request
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onStart(Activity context) {

    }

    @Override
    public void onStop(Activity context) {

    }

    @Override
    public void onResume(Activity context) {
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
