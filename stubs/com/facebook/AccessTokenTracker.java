/* Stand-in for the Facebook SDK's AccessTokenTracker (com.facebook), written from this app's callers: tracks from
   construction until stopTracking() and is told (on the calling thread) when AccessToken's current token changes. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> sTrackers = new ArrayList<AccessTokenTracker>();

    private boolean tracking = false;

    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (sTrackers) {
            if (!tracking) {
                tracking = true;
                sTrackers.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (sTrackers) {
            if (tracking) {
                tracking = false;
                sTrackers.remove(this);
            }
        }
    }

    public boolean isTracking() {
        return tracking;
    }

    static void notifyChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        List<AccessTokenTracker> copy;
        synchronized (sTrackers) {
            copy = new ArrayList<AccessTokenTracker>(sTrackers);
        }
        for (AccessTokenTracker tracker : copy) {
            if (tracker.isTracking()) {
                tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
            }
        }
    }
}
