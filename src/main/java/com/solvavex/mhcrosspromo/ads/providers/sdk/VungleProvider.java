/*
 * Adapts the Vungle publisher SDK for video only; banner and interstitial calls log a message.
 * When init gets hasVideo, it creates one VideoProviderVungle, wires its listener into VunglePub,
 * starts the SDK and sets the global ad config before preloading. showVideo reuses that provider:
 * it attaches the provider to MHCrossPromo and registers the caller's callback. It then plays
 * right away if VunglePub reports a playable ad, and otherwise registers an availability callback
 * that plays later.
 */
package com.solvavex.mhcrosspromo.ads.providers.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.solvavex.mhcrosspromo.MHCrossPromo;
import com.solvavex.mhcrosspromo.ads.interfaces.IVideoProvider;
import com.solvavex.mhcrosspromo.ads.providers.videos.VideoProviderVungle;
import com.solvavex.mhcrosspromo.callbacks.MHxPromoCallback;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

public class VungleProvider extends IAdSdkProvider {
    private static VungleProvider _instance = null;
    public static VungleProvider getInstance() {
        if(_instance == null) {
            _instance = new VungleProvider();
        }
        return _instance;
    }

    private VideoProviderVungle videoProvider = null;

    @Override
    public void init(final Context context, final String appKey, final String appSig, boolean hasVideo) {
        // Without hasVideo, videoProvider stays null and showVideo cannot be used.
        if(hasVideo) {
            initVideo(context, appKey);
        }
    }

    public void initVideo(final Context context, final String appKey) {
        videoProvider = new VideoProviderVungle();
        final VunglePub vunglePub = VunglePub.getInstance();
        // The provider's listener is registered with VunglePub before init, so it is in place from
        // SDK start.
        vunglePub.setEventListeners(videoProvider.mListener);
        vunglePub.init(context, appKey);

        // Set up the global config used when playing any ad
        final AdConfig globalAdConfig = vunglePub.getGlobalAdConfig();
        // Rotation follows the device, the back button is not enabled immediately, and ads are
        // marked incentivized.
        globalAdConfig.setOrientation(Orientation.autoRotate);
        globalAdConfig.setBackButtonImmediatelyEnabled(false);
        globalAdConfig.setIncentivized(true);
        // The preload gets no callback; requests that come before an ad is ready register their
        // own in showVideo.
        videoProvider.preload(null);
    }
    @Override
    public String getName() {
        return "Vungle";
    }

    @Override
    public void showBanner(final Context context, final ViewGroup container, final String adUnit, final MHxPromoCallback callback, final TrackerEvent event) {
        Log.d("MHXP-ADS", getName() + " banners not implemented");
    }

    @Override
    public void showInterstitial(final Context context, final ViewGroup container, final String adUnit, final MHxPromoCallback callback, final TrackerEvent event) {
        Log.d("MHXP-ADS", getName() + " interstitials not implemented");
    }

    @Override
    public void showVideo(final Context context, final ViewGroup container, final String adUnit, final MHxPromoCallback callback, final TrackerEvent event) {
        MHCrossPromo.getInstance((Activity)context).attachActivityCallback(getName() + "_banner", videoProvider);
        videoProvider.registerMHxCallback(callback);

        // Availability is asked of VunglePub itself rather than the provider, and no ad unit is
        // passed, so adUnit only reaches loadBannerAd.
        if (VunglePub.getInstance().isAdPlayable()) {
            videoProvider.loadBannerAd(context, container, adUnit, event);
        }
        else {
            // Unlike the AdColony version, this registration takes no ad unit.
            videoProvider.registerCallback(new IVideoProvider.VideoAdCallback() {
                @Override
                public void onVideoAvailable() {
                    videoProvider.loadBannerAd(context, container, adUnit, event);
                }

                @Override
                public void onVideoNotAvailable() {

                }
            });
        }
    }
}
