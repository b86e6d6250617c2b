/*
 * Sends a banner to the renderer that matches its type. In-house banners and interstitials get a
 * new view object for each call, placed into the container for the given zone. Ad banners,
 * interstitials and videos go to the provider from the banner's ad type, with its ad unit id and a
 * new tracking event built from the banner. The callback receives the outcome.
 */
package com.solvavex.mhcrosspromo.helpers;

import android.content.Context;
import android.view.ViewGroup;

import com.solvavex.mhcrosspromo.banners.TypeBannerView;
import com.solvavex.mhcrosspromo.banners.TypeInterstitialView;
import com.solvavex.mhcrosspromo.callbacks.MHxPromoCallback;
import com.solvavex.mhcrosspromo.models.Banner;
import com.solvavex.mhcrosspromo.models.MHxPromo;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

public class BannerViewHelper {
    public void show(Context context, ViewGroup container, Banner banner, MHxPromo.PlacementZone zone, MHxPromoCallback callback) {
        // banner.type must not be null, because switching on a null enum throws
        // NullPointerException before any case runs.
        switch (banner.type) {
            case BANNER:
                new TypeBannerView().showView(context, container, banner, zone, callback);
                break;
            case AD_BANNER:
                banner.adType.getProvider().showBanner(context, container, banner.adUnitId, callback, new TrackerEvent(banner, null));
                break;
            case INTERSTITIAL:
                new TypeInterstitialView().showView(context, container, banner, zone, callback);
                break;
            case AD_INTERSTITIAL:
                banner.adType.getProvider().showInterstitial(context, container, banner.adUnitId, callback, new TrackerEvent(banner, null));
                break;
            case AD_VIDEO:
                banner.adType.getProvider().showVideo(context, container, banner.adUnitId, callback, new TrackerEvent(banner, null));
                break;
            // A type with no case above reports failure through the callback if one was given;
            // with a null callback nothing is signalled.
            default:
                if(callback != null) callback.onFail();
                break;
        }
    }
}
