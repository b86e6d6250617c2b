/*
 * Adapts the FAN network to the provider contract for banners and interstitials; video requests
 * only log a message, and init needs no setup. Each show call creates a fresh BannerProviderFAN or
 * InterstitialProviderFAN. It attaches that object to the MHCrossPromo instance of the given
 * Activity under the key "FAN_banner" for both types, registers the caller's callback and then
 * loads into the container.
 */
package com.solvavex.mhcrosspromo.ads.providers.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.solvavex.mhcrosspromo.MHCrossPromo;
import com.solvavex.mhcrosspromo.ads.providers.banners.BannerProviderFAN;
import com.solvavex.mhcrosspromo.ads.providers.interstitials.InterstitialProviderFAN;
import com.solvavex.mhcrosspromo.callbacks.MHxPromoCallback;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

public class FanProvider extends IAdSdkProvider {
    private static FanProvider _instance = null;
    public static FanProvider getInstance() {
        if(_instance == null) {
            _instance = new FanProvider();
        }
        return _instance;
    }

    @Override
    public void init(final Context context, final String appKey, final String appSig, boolean hasVideo) {
        // nothing to do
    }
    @Override
    public String getName() {
        return "FAN";
    }

    @Override
    public void showBanner(final Context context, final ViewGroup container, final String adUnit, final MHxPromoCallback callback, final TrackerEvent event) {
        BannerProviderFAN provider = new BannerProviderFAN();
        // Both show methods pass context straight to this cast, so it must be an Activity.
        MHCrossPromo.getInstance((Activity)context).attachActivityCallback(getName() + "_banner", provider);
        provider.registerMHxCallback(callback);
        provider.loadBannerAd(context, container, adUnit, event);
    }

    @Override
    public void showInterstitial(final Context context, final ViewGroup container, final String adUnit, final MHxPromoCallback callback, final TrackerEvent event) {
        InterstitialProviderFAN provider = new InterstitialProviderFAN();
        MHCrossPromo.getInstance((Activity)context).attachActivityCallback(getName() + "_banner", provider);
        provider.registerMHxCallback(callback);
        provider.loadBannerAd(context, container, adUnit, event);
    }

    @Override
    public void showVideo(final Context context, final ViewGroup container, final String adUnit, final MHxPromoCallback callback, final TrackerEvent event) {
        Log.d("MHXP-ADS", getName() + " videos not implemented");
    }
}
