/*
 * Contract for rendering a banner into a container for a placement zone, reporting close, view,
 * click or failure through the callback.
 */
package com.solvavex.mhcrosspromo.interfaces;

import android.content.Context;
import android.view.ViewGroup;

import com.solvavex.mhcrosspromo.callbacks.MHxPromoCallback;
import com.solvavex.mhcrosspromo.models.Banner;
import com.solvavex.mhcrosspromo.models.MHxPromo;

/**
 * Banner interface
 */

public interface IBanner {
    void showView(Context context, ViewGroup container, Banner banner, MHxPromo.PlacementZone zone, MHxPromoCallback callback);
}
