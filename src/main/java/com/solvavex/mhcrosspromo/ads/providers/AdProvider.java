/*
 * Turns an ad network's events into one form. Each onAd* method records a TrackerEvent action
 * through the Trackings singleton and then forwards the matching call to the registered promo
 * callback. Subclasses call these from their SDK listeners. Every forward reads the field at event
 * time, so registerMHxCallback may come before or after a load.
 */
package com.solvavex.mhcrosspromo.ads.providers;

import com.solvavex.mhcrosspromo.callbacks.MHxPromoCallback;
import com.solvavex.mhcrosspromo.trackings.Trackings;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

/**
 * Base of the ad networks' providers: tracks the ad's view / click / close / fail
 * and passes them on to the promo callback
 */
public abstract class AdProvider {

    /**
     * Null until registerMHxCallback is called; every forward checks it, so events before
     * registration are tracked but not passed on.
     */
    protected MHxPromoCallback mhxCallback = null;

    public void registerMHxCallback(MHxPromoCallback callback) {
        this.mhxCallback = callback;
    }

    protected void onAdView(TrackerEvent eventData) {
        track(TrackerEvent.EventAction.VIEWED, eventData);
        if (mhxCallback != null)
            mhxCallback.onView();
    }

    protected void onAdClick(TrackerEvent eventData) {
        track(TrackerEvent.EventAction.CLICKED, eventData);
        if (mhxCallback != null)
            mhxCallback.onClick();
    }

    protected void onAdClosed(TrackerEvent eventData) {
        track(TrackerEvent.EventAction.CLOSED, eventData);
        if (mhxCallback != null)
            mhxCallback.onClose();
    }

    protected void onAdFail(TrackerEvent eventData) {
        track(TrackerEvent.EventAction.FAILED_TO_LOAD, eventData);
        if (mhxCallback != null)
            mhxCallback.onFail();
    }

    /**
     * A null eventData skips only the tracking; the caller still forwards to the callback.
     */
    private static void track(TrackerEvent.EventAction action, TrackerEvent eventData) {
        if (eventData != null)
            Trackings.getInstance().track(action, eventData);
    }
}
