package com.solvavex.mhcrosspromo.callbacks;

/**
 * Callbacks for the lifecycle of a shown promo
 */
public interface MHxPromoCallback {
    void onClose();
    void onView();
    void onClick();
    /**
     * BannerViewHelper calls this when the banner type has no matching display path.
     */
    void onFail();
}
