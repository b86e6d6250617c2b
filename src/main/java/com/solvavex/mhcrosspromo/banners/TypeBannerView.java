/*
 * Shows a banner inline inside a caller-supplied view group, running the base attacher's steps in
 * order and reporting a view once the image is attached.
 */
package com.solvavex.mhcrosspromo.banners;

import android.content.Context;
import android.view.ViewGroup;

import com.solvavex.mhcrosspromo.callbacks.BannerViewCallback;
import com.solvavex.mhcrosspromo.callbacks.MHxPromoCallback;
import com.solvavex.mhcrosspromo.interfaces.IBanner;
import com.solvavex.mhcrosspromo.models.Banner;
import com.solvavex.mhcrosspromo.models.MHxPromo;
import com.solvavex.mhcrosspromo.trackings.Trackings;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;

/**
 * Classic banner, located inside current UI
 */
public class TypeBannerView extends BaseBannerAttacher implements IBanner {
    @Override
    public void showView(Context context,
                         ViewGroup view,
                         final Banner banner,
                         MHxPromo.PlacementZone placementZone,
                         final MHxPromoCallback callback) {
        // With no host view nothing is set up, attached or tracked.
        if (view == null)
            return;

        // setup must come first because the later steps read the chosen version and context.
        setup(context, view, banner, placementZone, callback);
        createImageView();
        generateZones();
        addBackground();
        attachView(new BannerViewCallback() {
            @Override
            public void onSuccess() {
                // VIEWED is tracked only after attachView succeeds, so a banner whose image never
                // downloads is not counted.
                Trackings.getInstance().track(TrackerEvent.EventAction.VIEWED, banner, version);
                if (callback != null)
                    callback.onView();
            }
        });
    }
}
