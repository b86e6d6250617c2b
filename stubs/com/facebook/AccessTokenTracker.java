/* Stand-in for the Facebook SDK's AccessTokenTracker (com.facebook), written from this app's callers: tracks from
   construction until stopTracking() and is told (on the calling thread) when AccessToken's current token changes. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> sTrackers = new ArrayList<AccessTokenTracker>();

    public AccessTokenTracker() {
        synchronized (sTrackers) {
            sTrackers.add(this);
        }
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        synchronized (sTrackers) {
            sTrackers.remove(this);
        }
    }

    private boolean isTracking() {
        synchronized (sTrackers) {
            return sTrackers.contains(this);
        }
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
