/* Stand-in for the AdColony 2.x SDK's static AdColony class (com.jirbo.adcolony), written from this app's callers
   (AdColonyProvider, VideoProviderAdColony): configure registers the zone ids and reports each zone as filled. */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdColony {

    private static final Set<String> zones = Collections.synchronizedSet(new LinkedHashSet<String>());
    private static final List<AdColonyAdAvailabilityListener> listeners =
            Collections.synchronizedList(new ArrayList<AdColonyAdAvailabilityListener>());

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        if (zoneIds == null) {
            return;
        }
        for (final String zoneId : zoneIds) {
            if (zoneId == null) {
                continue;
            }
            zones.add(zoneId);
            // the zone's ad is "downloaded": tell the availability listeners on the main looper
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    List<AdColonyAdAvailabilityListener> copy;
                    synchronized (listeners) {
                        copy = new ArrayList<AdColonyAdAvailabilityListener>(listeners);
                    }
                    for (AdColonyAdAvailabilityListener l : copy) {
                        l.onAdColonyAdAvailabilityChange(true, zoneId);
                    }
                }
            });
        }
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }

    /** True when the zone was registered by configure (its ad is filled). */
    public static boolean isZoneAvailable(String zoneId) {
        return zones.contains(zoneId);
    }
}
