/* Stand-in for the Facebook SDK's ProfileTracker (com.facebook), written from this app's callers: tracks from
   construction until stopTracking() and is told (on the calling thread) when Profile's current profile changes. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

    private static final List<ProfileTracker> sTrackers = new ArrayList<ProfileTracker>();

    private boolean tracking = false;

    public ProfileTracker() {
        startTracking();
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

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

    static void notifyChanged(Profile oldProfile, Profile currentProfile) {
        List<ProfileTracker> copy;
        synchronized (sTrackers) {
            copy = new ArrayList<ProfileTracker>(sTrackers);
        }
        for (ProfileTracker tracker : copy) {
            if (tracker.isTracking()) {
                tracker.onCurrentProfileChanged(oldProfile, currentProfile);
            }
        }
    }
}
