/*
 * Shows a banner as a full-screen dialog over the current activity instead of inside an existing
 * layout. showView builds its own RelativeLayout as the dialog content, runs the base setup steps,
 * and once the image is attached locks the activity's orientation, shows the dialog and reports
 * the view. A static flag shared by all instances blocks a second interstitial while one is shown;
 * dismissing the dialog clears it, restores the saved orientation and reports the close. Each draw
 * also lays out the zones and adds a close button in the top-right corner.
 */
package com.solvavex.mhcrosspromo.banners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvavex.mhcrosspromo.R;
import com.solvavex.mhcrosspromo.callbacks.BannerViewCallback;
import com.solvavex.mhcrosspromo.callbacks.MHxPromoCallback;
import com.solvavex.mhcrosspromo.helpers.Utils;
import com.solvavex.mhcrosspromo.interfaces.IBanner;
import com.solvavex.mhcrosspromo.models.Banner;
import com.solvavex.mhcrosspromo.models.MHxPromo;
import com.solvavex.mhcrosspromo.trackings.Trackings;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;
import com.solvavex.mhcrosspromo.views.BannerView;

public class TypeInterstitialView extends BaseBannerAttacher implements IBanner {
    /**
     * Static, so shared across every instance; set after the dialog shows and cleared in the
     * dismiss listener.
     */
    private static boolean isDisplaying = false;
    private Dialog dialog = null;
    /**
     * The activity's requested orientation, saved just before locking and restored on dismiss.
     */
    private int requestedOrientation;
    @Override
    protected void createImageView() {
        // generate the banner view based on current zone
        image = new BannerView(context.get());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            image.setId(Utils.generateViewId());
        else
            image.setId(View.generateViewId());

        // Unlike the base version, no ALIGN_PARENT_BOTTOM rule is added, so placement comes only
        // from the version's location rules.
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(version.bannerSize.width, version.bannerSize.height);
        image.setScaleType(version.scaleType);
        String[] locations = version.location.split("\\|");
        for (String s : locations) {
            if (!s.equals(""))
                lp.addRule(Integer.parseInt(s));
        }
        image.setLayoutParams(lp);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Trackings.getInstance().track(TrackerEvent.EventAction.CLICKED, banner, version);
                if (callback != null)
                    callback.onClick();
                Utils.openUrl(context.get(),
                        banner.url,
                        Utils.getReferrer(context.get(), banner.slug, version.slug, placementZone.toString(), "", banner.url));
            }
        });
        image.setOnDrawCallback(this);
    }

    private void addCloseButton() {
        ImageView close = new ImageView(context.get());
        close.setImageResource(R.drawable.close);

        Resources r = context.get().getResources();
        // A 32dp square converted to pixels for the current display density, pinned to the
        // top-right corner of the dialog's layout.
        RelativeLayout.LayoutParams clp =
                new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, r.getDisplayMetrics()),
                        (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, r.getDisplayMetrics()));
        clp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        clp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        close.setLayoutParams(clp);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing fires the listener set in setup, which handles tracking, orientation
                // and the callback.
                dialog.dismiss();
            }
        });
        // Added after the image, backdrop and zones, so it sits above them.
        viewGroup.addView(close);
    }

    @Override
    protected void setup(Context context, ViewGroup viewGroup, final Banner banner, MHxPromo.PlacementZone placementZone, final MHxPromoCallback callback) {
        super.setup(context, viewGroup, banner, placementZone, callback);
        // The viewGroup here is the RelativeLayout created in showView; it is made to fill the
        // fullscreen dialog.
        this.viewGroup.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(viewGroup);
        // Touches outside the content also dismiss, going through the same dismiss listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // On close the event is tracked, the display flag cleared so another interstitial
                // may show, and the orientation captured in showView restored.
                Trackings.getInstance().track(TrackerEvent.EventAction.CLOSED, banner, version);
                isDisplaying = false;
                ((Activity)TypeInterstitialView.this.context.get()).setRequestedOrientation(requestedOrientation);
                if (callback != null)
                    callback.onClose();
            }
        });
    }

    @Override
    public void showView(Context context, ViewGroup view, final Banner banner, MHxPromo.PlacementZone placementZone, final MHxPromoCallback callback) {
        // Returns quietly while another interstitial is on screen.
        if (isDisplaying)
            return;

        // The view argument is ignored; a fresh RelativeLayout becomes the dialog content.
        setup(context, new RelativeLayout(context), banner, placementZone, callback);
        createImageView();
        generateZones();
        addBackground();
        attachView(new BannerViewCallback() {
            @Override
            public void onSuccess() {
                // The current requested orientation is saved, then the activity is locked to its
                // present orientation for as long as the dialog is up.
                requestedOrientation = ((Activity)TypeInterstitialView.this.context.get()).getRequestedOrientation();
                ((Activity)TypeInterstitialView.this.context.get()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

                dialog.show();
                isDisplaying = true;
                Trackings.getInstance().track(TrackerEvent.EventAction.VIEWED, banner, version);
                if (callback != null)
                    callback.onView();
            }
        });
    }

    @Override
    protected void attachBackground() {
        // The backdrop covers the whole dialog rather than a band the height of the image.
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        background.setLayoutParams(lp);

        if (background.getParent() == null)
            viewGroup.addView(background, 0);
    }

    @Override
    public void onDraw() {
        // Base onDraw sizes the backdrop and zones; the close button is added after them.
        super.onDraw();
        addCloseButton();
    }
}
