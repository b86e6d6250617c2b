/* Stand-in for the Facebook SDK's ProfileTracker (com.facebook), written from this app's callers: tracks from
   construction until stopTracking() and is told (on the calling thread) when Profile's current profile changes. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

    private static final List<ProfileTracker> sTrackers = new ArrayList<ProfileTracker>();

    public ProfileTracker() {
        synchronized (sTrackers) {
            sTrackers.add(this);
        }
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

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
