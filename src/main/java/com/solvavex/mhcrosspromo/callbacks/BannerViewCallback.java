package com.solvavex.mhcrosspromo.callbacks;

/**
 * Method called when the banner view is shown
 */

public interface BannerViewCallback {
    /**
     * Only success is reported; this interface has no failure method.
     */
    void onSuccess();
}
