/*
 * Adapts the AppLovin SDK for banners, interstitials and video. Banners and interstitials follow a
 * build, attach, register and load pattern with a new provider object per call. Video uses one
 * long-lived VideoProviderAppLovin, which init always starts preloading whatever hasVideo says.
 * showVideo then takes one of three paths: it plays a preloaded video, starts a new preload and
 * plays on success, or, while the first preload is still running, stores its arguments so that
 * preload's callback replays the request.
 */
package com.solvavex.mhcrosspromo.ads.providers.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.solvavex.mhcrosspromo.MHCrossPromo;
import com.solvavex.mhcrosspromo.ads.interfaces.IVideoProvider;
import com.solvavex.mhcrosspromo.ads.providers.banners.BannerProviderAppLovin;
import com.solvavex.mhcrosspromo.ads.providers.interstitials.InterstitialProviderAppLovin;
import com.solvavex.mhcrosspromo.ads.providers.videos.VideoProviderAppLovin;
import com.solvavex.mhcrosspromo.callbacks.MHxPromoCallback;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

public class AppLovinProvider extends IAdSdkProvider {

    private static AppLovinProvider _instance = null;
    public static AppLovinProvider getInstance() {
        if(_instance == null) {
            _instance = new AppLovinProvider();
        }
        return _instance;
    }

    private AppLovinSdk sdk = null;
    private VideoProviderAppLovin videoProvider = null;

    /**
     * Set by initVideo just before its preload and cleared by either callback of that preload.
     */
    private boolean isPreloading = false;
    /**
     * Set when showVideo arrives during the initial preload; the tmp_ fields below hold that
     * request's arguments until the preload reports back. Only one pending request is kept, so a
     * newer call overwrites an older one.
     */
    private boolean showAfterPreload = false;
    private Context tmp_context = null;
    private ViewGroup tmp_container = null;
    private String tmp_adUnit = null;
    private MHxPromoCallback tmp_callback = null;
    private TrackerEvent tmp_event = null;

    @Override
    public void init(final Context context, final String appKey, final String appSig, boolean hasVideo) {
        // The SDK instance is kept for getSdk; user settings are read from the given context.
        sdk = AppLovinSdk.getInstance(appKey, AppLovinSdkUtils.retrieveUserSettings(context), context);
        Log.d("MHXP-ADS", "initializeSdk");
        // hasVideo is ignored here, so video is always preloaded for this provider.
        initVideo();
    }

    public void initVideo() {
        isPreloading = true;
        videoProvider = new VideoProviderAppLovin();
        videoProvider.preload(new IVideoProvider.VideoAdCallback() {
            @Override
            public void onVideoAvailable() {
                // Cleared before the replay so the replayed showVideo does not see a preload in
                // progress and queue itself again.
                isPreloading = false;
                if(showAfterPreload) {
                    // Replays the stored request. The tmp_ fields are nulled afterwards so the
                    // singleton stops holding the stored Activity, views and callback.
                    showVideo(tmp_context, tmp_container, tmp_adUnit, tmp_callback, tmp_event);
                    tmp_context = null;
                    tmp_container = null;
                    tmp_adUnit = null;
                    tmp_callback = null;
                    tmp_event = null;
                }
            }

            @Override
            public void onVideoNotAvailable() {
                // Only the flag is cleared: a stored request stays in the tmp_ fields and
                // showAfterPreload stays true until the next showVideo resets it.
                isPreloading = false;
            }
        });
    }
    @Override
    public String getName() {
        return "AppLovin";
    }

    public AppLovinSdk getSdk() { return sdk; }

    @Override
    public void showBanner(final Context context, final ViewGroup container, final String adUnit, final MHxPromoCallback callback, final TrackerEvent event) {
        BannerProviderAppLovin provider = new BannerProviderAppLovin();
        MHCrossPromo.getInstance((Activity)context).attachActivityCallback(getName() + "_banner", provider);
        provider.registerMHxCallback(callback);
        provider.loadBannerAd(context, container, adUnit, event);
    }

    @Override
    public void showInterstitial(final Context context, final ViewGroup container, final String adUnit, final MHxPromoCallback callback, final TrackerEvent event) {
        InterstitialProviderAppLovin provider = new InterstitialProviderAppLovin();
        MHCrossPromo.getInstance((Activity)context).attachActivityCallback(getName() + "_banner", provider);
        provider.registerMHxCallback(callback);
        provider.loadBannerAd(context, container, adUnit, event);
    }

    @Override
    public void showVideo(final Context context, final ViewGroup container, final String adUnit, final MHxPromoCallback callback, final TrackerEvent event) {
        MHCrossPromo.getInstance((Activity)context).attachActivityCallback(getName() + "_banner", videoProvider);
        videoProvider.registerMHxCallback(callback);
        // Reset first, so an earlier queued request is dropped unless this call queues itself
        // again below.
        showAfterPreload = false;
        // Example: a call right after init, before the preload finishes, finds videoPreloaded
        // false and isPreloading true, so it falls to the last branch and is stored; when
        // initVideo's callback fires it replays with those arguments.
        if (videoProvider.videoPreloaded) {
            videoProvider.loadBannerAd(context, container, adUnit, event);
        } else if (!isPreloading ) {
            videoProvider.preload(new IVideoProvider.VideoAdCallback() {
                @Override
                public void onVideoAvailable() {
                    videoProvider.loadBannerAd(context, container, adUnit, event);
                }

                @Override
                public void onVideoNotAvailable() {

                }
            });
        } else {
            showAfterPreload = true;
            tmp_context = context;
            tmp_container = container;
            tmp_adUnit = adUnit;
            tmp_callback = callback;
            tmp_event = event;
        }
    }
}
