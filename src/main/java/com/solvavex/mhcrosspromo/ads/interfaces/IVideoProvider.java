/*
 * Declares what a video ad provider adds to the event tracking it inherits from AdProvider:
 * preload reports readiness through VideoAdCallback, and canShowVideo answers the same question at
 * once.
 */
package com.solvavex.mhcrosspromo.ads.interfaces;

import android.content.Context;
import android.view.ViewGroup;

import com.solvavex.mhcrosspromo.ads.providers.AdProvider;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

/**
 * Base of the ad networks' video providers
 */
public abstract class IVideoProvider extends AdProvider {

    /**
     * Told whether a video is ready to be shown
     */
    public interface VideoAdCallback {
        void onVideoAvailable();
        void onVideoNotAvailable();
    }

    /**
     * The result arrives through the callback's two methods, since the method itself returns
     * nothing.
     */
    abstract public void preload(VideoAdCallback callback);

    abstract public boolean canShowVideo();

    abstract public void loadBannerAd(final Context context,
                                      final ViewGroup banner,
                                      final String adUnitID,
                                      final TrackerEvent eventData);

    abstract public String getProviderName();
}
