/* Stand-in for the Vungle Publisher 3.x SDK's VunglePub (com.vungle.publisher), written from this app's callers
   (VungleProvider, VideoProviderVungle): init fills an ad; playAd plays it through, calling the event listeners on the
   main looper. */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VunglePub {

    /** Length of the stand-in video, in milliseconds. */
    private static final int VIDEO_DURATION_MILLIS = 15000;

    private static VunglePub instance = null;

    private final AdConfig globalAdConfig = new AdConfig();
    private final List<EventListener> listeners = new ArrayList<EventListener>();
    private String appId = null;
    private boolean adPlayable = false;

    private VunglePub() {
    }

    public static synchronized VunglePub getInstance() {
        if (instance == null) {
            instance = new VunglePub();
        }
        return instance;
    }

    public void setEventListeners(EventListener... eventListeners) {
        synchronized (listeners) {
            listeners.clear();
            if (eventListeners != null) {
                for (EventListener l : eventListeners) {
                    if (l != null) {
                        listeners.add(l);
                    }
                }
            }
        }
    }

    /**
     * Makes no network request and checks neither the context nor the app id: the posted task
     * simply marks an ad playable, whereas the Vungle SDK has to download an ad before one becomes
     * playable.
     */
    public void init(Context context, String appId) {
        this.appId = appId;
        // the first ad is cached: it becomes playable
        post(new Runnable() {
            @Override
            public void run() {
                boolean changed = !adPlayable;
                adPlayable = true;
                if (changed) {
                    for (EventListener l : listenersCopy()) {
                        l.onAdPlayableChanged(true);
                    }
                }
            }
        });
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public boolean isAdPlayable() {
        return adPlayable;
    }

    /**
     * Shows no video, unlike the Vungle SDK, which opens a full-screen ad: it only posts, in
     * order, the start, a completed 15-second view and a successful end to the listeners.
     */
    public void playAd() {
        if (!adPlayable) {
            final String reason = appId == null ? "Vungle not initialised" : "No ad cached";
            post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener l : listenersCopy()) {
                        l.onAdUnavailable(reason);
                    }
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listenersCopy()) {
                    l.onAdStart();
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listenersCopy()) {
                    l.onVideoView(true, VIDEO_DURATION_MILLIS, VIDEO_DURATION_MILLIS);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : listenersCopy()) {
                    l.onAdEnd(true);
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    private List<EventListener> listenersCopy() {
        synchronized (listeners) {
            return new ArrayList<EventListener>(listeners);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
