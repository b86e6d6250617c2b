package com.solvavex.mhcrosspromo.ads.interfaces;

import android.content.Context;
import android.view.ViewGroup;

import com.solvavex.mhcrosspromo.callbacks.MHxPromoCallback;
import com.solvavex.mhcrosspromo.trackings.Trackings;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

/**
 * Base of the ad networks' video providers: tracks the ad's
 * view / close / fail and passes them on to the promo callback
 */
public abstract class IVideoProvider {

    /**
     * Told whether a video is ready to be shown
     */
    public interface VideoAdCallback {
        void onVideoAvailable();
        void onVideoNotAvailable();
    }

    protected MHxPromoCallback mhxCallback = null;

    abstract public void preload(VideoAdCallback callback);

    abstract public boolean canShowVideo();

    abstract public void loadBannerAd(final Context context,
                                      final ViewGroup banner,
                                      final String adUnitID,
                                      final TrackerEvent eventData);

    abstract public String getProviderName();

    public void registerMHxCallback(MHxPromoCallback callback) {
        this.mhxCallback = callback;
    }

    protected void onAdView(TrackerEvent eventData) {
        if (eventData != null)
            Trackings.getInstance().track(TrackerEvent.EventAction.VIEWED, eventData);
        if (mhxCallback != null)
            mhxCallback.onView();
    }

    protected void onAdClosed(TrackerEvent eventData) {
        if (eventData != null)
            Trackings.getInstance().track(TrackerEvent.EventAction.CLOSED, eventData);
        if (mhxCallback != null)
            mhxCallback.onClose();
    }

    protected void onAdFail(TrackerEvent eventData) {
        if (eventData != null)
            Trackings.getInstance().track(TrackerEvent.EventAction.FAILED_TO_LOAD, eventData);
        if (mhxCallback != null)
            mhxCallback.onFail();
    }
}
