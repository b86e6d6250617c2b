/*
 * Adapts AdMob to the shared provider contract; the SDK needs no setup here, so init does nothing.
 * Each show call builds a fresh banner, interstitial or video provider object. It attaches that
 * object to the MHCrossPromo instance of the given Activity under the key "AdMob_banner",
 * registers the caller's callback on it and then asks it to load into the container. A new object
 * is made per call and all three ad types share the same key.
 */
package com.solvavex.mhcrosspromo.ads.providers.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.solvavex.mhcrosspromo.MHCrossPromo;
import com.solvavex.mhcrosspromo.ads.providers.banners.BannerProviderAdmob;
import com.solvavex.mhcrosspromo.ads.providers.interstitials.InterstitialProviderAdmob;
import com.solvavex.mhcrosspromo.ads.providers.videos.VideoProviderAdmob;
import com.solvavex.mhcrosspromo.callbacks.MHxPromoCallback;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

public class AdMobProvider extends IAdSdkProvider {
    private static AdMobProvider _instance = null;
    /**
     * The instance is created on the first call and the same one is returned after that.
     */
    public static AdMobProvider getInstance() {
        if(_instance == null) {
            _instance = new AdMobProvider();
        }
        return _instance;
    }

    @Override
    public void init(final Context context, final String appKey, final String appSig, boolean hasVideo) {
        // nothing to do
    }
    @Override
    public String getName() {
        return "AdMob";
    }

    @Override
    public void showBanner(final Context context, final ViewGroup container, final String adUnit, final MHxPromoCallback callback, final TrackerEvent event) {
        BannerProviderAdmob provider = new BannerProviderAdmob();
        // context must be an Activity, because the cast throws ClassCastException otherwise; the
        // interstitial and video paths cast it the same way.
        MHCrossPromo.getInstance((Activity)context).attachActivityCallback(getName() + "_banner", provider);
        provider.registerMHxCallback(callback);
        provider.loadBannerAd(context, container, adUnit, event);
    }

    @Override
    public void showInterstitial(final Context context, final ViewGroup container, final String adUnit, final MHxPromoCallback callback, final TrackerEvent event) {
        InterstitialProviderAdmob provider = new InterstitialProviderAdmob();
        MHCrossPromo.getInstance((Activity)context).attachActivityCallback(getName() + "_banner", provider);
        provider.registerMHxCallback(callback);
        provider.loadBannerAd(context, container, adUnit, event);
    }

    @Override
    public void showVideo(final Context context, final ViewGroup container, final String adUnit, final MHxPromoCallback callback, final TrackerEvent event) {
        VideoProviderAdmob provider = new VideoProviderAdmob();
        MHCrossPromo.getInstance((Activity)context).attachActivityCallback(getName() + "_banner", provider);
        provider.registerMHxCallback(callback);
        // Nothing is preloaded for AdMob video: each request creates its provider and starts
        // loading on the spot.
        provider.loadBannerAd(context, container, adUnit, event);
    }
}
