/*
 * Places a promotional banner image, its text zones and an optional colored backdrop into a host
 * view group. Subclasses call setup first, which picks a random version for the current
 * orientation, then createImageView, generateZones and addBackground, and finally attachView.
 * attachView polls on a worker thread until the version's image is downloaded, then adds the image
 * on the UI thread and loads the file with Picasso. The image's draw callback runs onDraw, which
 * sizes the backdrop and lays the text zones over the image as percentages of its size, wiring
 * their click tracking.
 */
package com.solvavex.mhcrosspromo.banners;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavex.mhcrosspromo.callbacks.BannerViewCallback;
import com.solvavex.mhcrosspromo.callbacks.MHxPromoCallback;
import com.solvavex.mhcrosspromo.helpers.Utils;
import com.solvavex.mhcrosspromo.models.Banner;
import com.solvavex.mhcrosspromo.models.BannerVersion;
import com.solvavex.mhcrosspromo.models.MHxPromo;
import com.solvavex.mhcrosspromo.models.VersionZone;
import com.solvavex.mhcrosspromo.trackings.Trackings;
import com.solvavex.mhcrosspromo.trackings.models.TrackerEvent;
import com.solvavex.mhcrosspromo.views.BannerView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Base logic to attach the
 * banners into UI
 */
public abstract class BaseBannerAttacher implements BannerView.OnDrawCallback {
    /**
     * One TextView per version zone, kept in the same order as version.zones; onDraw pairs them by
     * index.
     */
    protected ArrayList<View> zonesArray = new ArrayList<>();
    protected Banner banner = null;
    protected BannerVersion version = null;
    protected MHxPromo.PlacementZone placementZone = null;
    /**
     * Held weakly; attachView and the interstitial subclass cast get() to Activity, so that cast
     * fails unless the context given to setup is an Activity.
     */
    protected WeakReference<Context> context = null;
    protected ViewGroup viewGroup = null;
    protected BannerView image = null;
    protected View background = null;
    protected MHxPromoCallback callback = null;

    /**
     * Attach the view and update it to make it visible
     * @param callback notified once the image has been attached
     */
    protected void attachView(final BannerViewCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checks the download flag up to five times, sleeping two seconds after each miss,
                // so it waits about ten seconds in all; if the version is still not downloaded the
                // thread ends without adding the image or calling the callback.
                int retry = 0;
                while (true) {
                    if (retry == 5)
                        break;
                    retry++;

                    if (!version.downloaded) {
                        Log.d("MHXP", "version not loaded sleeping 2s");
                        try {
                            Thread.sleep(2000);
                            continue;
                        } catch (Exception e) {}
                    } else {
                        Log.d("MHXP", "version done loading...");
                        ((Activity)context.get()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The image joins the hierarchy before loading, so its draws can
                                // reach the registered draw callback and run onDraw.
                                viewGroup.addView(image);
                                Log.d("MHXP", "Show image: " + version.image);
                                Picasso.with(context.get())
                                        .load(new File(version.image))
                                        .noFade()
                                        .into(image);
                                if (callback != null)
                                    callback.onSuccess();
                            }
                        });
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Attach the background and update it to make it visible
     */
    protected void attachBackground() {
        // The backdrop spans the parent's width and the image's height and aligns to the image's
        // top, forming a band behind the banner.
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, image.height);
            lp.addRule(RelativeLayout.ALIGN_TOP, image.getId());
        background.setLayoutParams(lp);

        // onDraw calls this on every draw, so the parent check keeps the view from being added
        // twice; index 0 keeps it behind the image and zones.
        if (background.getParent() == null)
            viewGroup.addView(background, 0);
    }

    @Override
    public void onDraw() {
        // With no zones this method never attaches the backdrop.
        if (zonesArray.size() > 0) {
            attachBackground();

            int index = 0;
            for (View v : zonesArray) {
                // Zones were created in version.zones order, so the loop index picks the matching
                // zone for each view.
                final VersionZone zone = version.zones.get(index);
                // Width, height and the left and top margins are percentages of the image's size
                // turned into pixels, and both align rules anchor the zone to the image's top-left
                // corner, so the margins act as offsets inside the image; the font size likewise
                // scales with the image's height.
                RelativeLayout.LayoutParams vlp =
                        new RelativeLayout.LayoutParams((int)Utils.fromPercentToPx(zone.bounds.width, image.width),
                                (int)Utils.fromPercentToPx(zone.bounds.height, image.height));
                vlp.setMargins((int) Utils.fromPercentToPx(zone.bounds.left, image.width),
                    (int) Utils.fromPercentToPx(zone.bounds.top, image.height), 0, 0);
                vlp.addRule(RelativeLayout.ALIGN_LEFT, image.getId());
                vlp.addRule(RelativeLayout.ALIGN_TOP, image.getId());

                ((TextView)v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        Utils.fromPercentToPx(zone.fontSize, image.height));

                v.setLayoutParams(vlp);
                // Layout params refresh on every draw, but adding to the parent and setting the
                // listener happen only the first time.
                if (v.getParent() == null) {
                    viewGroup.addView(v);

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Zone clicks are tracked and open the zone's own url with a referrer
                            // naming the zone, but do not call the MHxPromoCallback's onClick.
                            Trackings.getInstance().track(TrackerEvent.EventAction.CLICKED, banner, version);
                            Utils.openUrl(context.get(),
                                    zone.url,
                                    Utils.getReferrer(context.get(), banner.slug, version.slug, placementZone.toString(), zone.name, zone.url));
                        }
                    });
                }
                index ++;
            }
        }
    }

    protected void setup(Context context,
                      ViewGroup viewGroup,
                      Banner banner,
                      MHxPromo.PlacementZone placementZone,
                      MHxPromoCallback callback) {
        this.context = new WeakReference<>(context);
        this.banner = banner;

        // The configuration's orientation integer is used as an index into the enum, so the enum's
        // order must line up with those integers; a value past its end throws.
        BannerVersion.Orientation orientation =
                BannerVersion.Orientation.values()[context.getResources().getConfiguration().orientation];
        // Every later step reads this version, so setup must run before the other methods.
        this.version = banner.getRandomVersion(orientation);

        this.viewGroup = viewGroup;
        background = new View(context);
        this.callback = callback;
        // Reset so a reused attacher does not carry views over from a previous banner.
        zonesArray = new ArrayList<>();
        this.placementZone = placementZone;
    }

    protected void createImageView() {
        // generate the banner view based on current zone
        image = new BannerView(context.get());
        // Size comes straight from the version; the banner sits at the parent's bottom, and
        // location rules may add more placement.
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(version.bannerSize.width, version.bannerSize.height);

        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // location is a pipe-separated list of RelativeLayout rule verbs, e.g. "12|14" adds rules
        // 12 and 14; empty tokens such as the trailing one in "14|" are skipped, and a non-numeric
        // token throws NumberFormatException.
        String[] locations = version.location.split("\\|");
        for (String s : locations) {
            if (!s.equals(""))
                lp.addRule(Integer.parseInt(s));
        }

        // A generated id is needed because the backdrop and zone layouts align to image.getId();
        // View.generateViewId exists only from API 17.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
            image.setId(Utils.generateViewId());
        else
            image.setId(View.generateViewId());

        image.setScaleType(version.scaleType);
        image.setLayoutParams(lp);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Trackings.getInstance().track(TrackerEvent.EventAction.CLICKED, banner, version);
                if (callback != null)
                    callback.onClick();
                // The referrer gets an empty zone name here, whereas zone clicks pass the zone's
                // name.
                Utils.openUrl(context.get(),
                        banner.url,
                        Utils.getReferrer(context.get(), banner.slug, version.slug, placementZone.toString(), "", banner.url));
            }
        });
        image.setOnDrawCallback(this);
    }

    protected void generateZones() {
        for (VersionZone zone : version.zones) {
            TextView v = new TextView(context.get());
            v.setText(zone.text);
            // An unparsable or missing color is swallowed, leaving the TextView's default text
            // color.
            try {
                v.setTextColor(Color.parseColor(zone.color));
            } catch (Exception e) {
                // no color
            }
            v.setGravity(Gravity.CENTER);

            zonesArray.add(v);
        }
    }

    protected void addBackground() {
        try {
            // Only a non-empty color produces a visible, clickable backdrop; a bad color string or
            // a null value lands in the catch and is logged.
            if (!version.backgroundColor.equals("")) {
                background.setBackgroundColor(Color.parseColor(version.backgroundColor));
                background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Forwarding to the image makes a tap on the backdrop act like a tap on
                        // the banner, including tracking, the callback and opening the url.
                        image.performClick();
                    }
                });
            }
        } catch (Exception e) {
            Log.e("MHXP", "Invalid viewGroup background! " + e.getMessage());
        }
    }
}
