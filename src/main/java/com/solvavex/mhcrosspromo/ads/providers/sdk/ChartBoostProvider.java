/*
 * Adapts Chartboost to the provider contract, supporting only interstitials; banner and video
 * requests just log a message. init takes the shared Chartboost object and starts it with the
 * Activity and the two keys. showInterstitial builds a new InterstitialProviderChartboost per
 * call, attaches it to MHCrossPromo under "ChartBoost_banner", registers the caller's callback and
 * loads it into the container.
 */
package com.solvavex.mhcrosspromo.ads.providers.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.chartboost.sdk.Chartboost;
import com.solvavex.mhcrosspromo.MHCrossPromo;
import com.solvavex.mhcrosspromo.ads.providers.interstitials.InterstitialProviderChartboost;
import com.solvavex.mhcrosspromo.callbacks.MHxPromoCallback;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

public class ChartBoostProvider extends IAdSdkProvider {

    private static ChartBoostProvider _instance = null;
    public static ChartBoostProvider getInstance() {
        if(_instance == null) {
            _instance = new ChartBoostProvider();
        }
        return _instance;
    }
    private Chartboost sdk = null;

    @Override
    public void init(final Context context, final String appKey, final String appSig, boolean hasVideo) {
        sdk = Chartboost.sharedChartboost();
        // context must be an Activity here and in showInterstitial, or the cast throws
        // ClassCastException.
        sdk.onCreate((Activity) context, appKey, appSig, null);
    }

    /**
     * Returns the stored object, or fetches the shared one if init has not stored it yet. Any
     * exception from that lookup yields null, and because sdk then stays null the next call tries
     * again.
     */
    public Chartboost getSdk() {
        if(sdk == null) {
            try {
                sdk = Chartboost.sharedChartboost();
            }
            catch (Exception e) {
                return null;
            }
        }
        return sdk;
    }
    @Override
    public String getName() {
        return "ChartBoost";
    }

    @Override
    public void showBanner(final Context context, final ViewGroup container, final String adUnit, final MHxPromoCallback callback, final TrackerEvent event) {
        Log.d("MHXP-ADS", getName() + " banners not implemented");
    }

    @Override
    public void showInterstitial(final Context context, final ViewGroup container, final String adUnit, final MHxPromoCallback callback, final TrackerEvent event) {
        InterstitialProviderChartboost provider = new InterstitialProviderChartboost();
        // Uses the "_banner" key suffix even for interstitials, matching the other providers.
        MHCrossPromo.getInstance((Activity)context).attachActivityCallback(getName() + "_banner", provider);
        provider.registerMHxCallback(callback);
        provider.loadBannerAd(context, container, adUnit, event);
    }

    @Override
    public void showVideo(final Context context, final ViewGroup container, final String adUnit, final MHxPromoCallback callback, final TrackerEvent event) {
        Log.d("MHXP-ADS", getName() + " videos not implemented");
    }
}
