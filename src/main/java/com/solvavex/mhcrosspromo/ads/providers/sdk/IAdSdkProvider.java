/*
 * Defines the contract that every ad network adapter here implements: a one-time init with the
 * app's keys and video flag, a display name, and three show methods that place a banner,
 * interstitial or video into a container and report through the given callback and tracker event.
 */
package com.solvavex.mhcrosspromo.ads.providers.sdk;

import android.content.Context;
import android.view.ViewGroup;

import com.solvavex.mhcrosspromo.callbacks.MHxPromoCallback;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

public abstract class IAdSdkProvider {
    abstract public void init(final Context context, final String appKey, final String appSig, boolean hasVideo);
    abstract public String getName();
    abstract public void showBanner(final Context context, final ViewGroup container, final String adUnit, final MHxPromoCallback callback, final TrackerEvent event);
    abstract public void showInterstitial(final Context context, final ViewGroup container, final String adUnit, final MHxPromoCallback callback, final TrackerEvent event);
    abstract public void showVideo(final Context context, final ViewGroup container, final String adUnit, final MHxPromoCallback callback, final TrackerEvent event);
}
