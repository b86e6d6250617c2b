/*
 * Wraps the AdColony SDK as a provider that offers only video; banner and interstitial requests
 * just log a message. getInstance creates one shared instance on first use. init configures the
 * SDK with the given Activity and keys and, when hasVideo is set, creates and preloads one
 * VideoProviderAdColony, which every later showVideo call reuses. showVideo hooks that provider
 * into the MHCrossPromo activity callbacks, registers the caller's callback, and then either plays
 * at once or waits until the ad unit becomes available.
 */
package com.solvavex.mhcrosspromo.ads.providers.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.jirbo.adcolony.AdColony;
import com.solvavex.mhcrosspromo.MHCrossPromo;
import com.solvavex.mhcrosspromo.ads.interfaces.IVideoProvider;
import com.solvavex.mhcrosspromo.ads.providers.videos.VideoProviderAdColony;
import com.solvavex.mhcrosspromo.callbacks.MHxPromoCallback;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

public class AdColonyProvider extends IAdSdkProvider {

    private static AdColonyProvider _instance = null;
    public static AdColonyProvider getInstance() {
        if(_instance == null) {
            _instance = new AdColonyProvider();
        }
        return _instance;
    }
    private AdColony sdk = null;

    private VideoProviderAdColony videoProvider = null;

    @Override
    public void init(final Context context, final String appKey, final String appSig, boolean hasVideo) {
        // Configure the SDK
        AdColony.configure((Activity) context, "version:1.0,store:google", appKey, appSig);
        // Video setup is optional, so showVideo needs init with hasVideo true or a direct
        // initVideo call first; until then videoProvider is still null.
        if(hasVideo) {
            initVideo();
        }
    }

    public void initVideo() {
        videoProvider = new VideoProviderAdColony();
        // The preload gets no callback; a request that arrives before the ad is ready registers
        // its own in showVideo.
        videoProvider.preload(null);
    }

    public AdColony getSdk() { return sdk; }

    @Override
    public String getName() {
        return "AdColony";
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
        // The key is the provider name plus "_banner", the same suffix the other providers use for
        // every ad type. The cast requires context to be an Activity.
        MHCrossPromo.getInstance((Activity)context).attachActivityCallback(getName() + "_banner", videoProvider);

        videoProvider.registerMHxCallback(callback);

        if (videoProvider.isAvailable(adUnit) ) {
            videoProvider.loadBannerAd(context, container, adUnit, event);
        }
        else {
            // When the unit is not ready yet, the request waits on the availability callback for
            // this adUnit and then plays with the arguments captured here.
            videoProvider.registerCallback(adUnit, new IVideoProvider.VideoAdCallback() {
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
