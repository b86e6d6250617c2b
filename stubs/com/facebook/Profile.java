/* Stand-in for the Facebook SDK's Profile (com.facebook), written from this app's callers: the signed-in local
   user's id and name, and the current one, whose changes reach ProfileTrackers. */
package com.facebook;

/**
 * Keeps the current profile only in memory, with just an id and a name, and tells trackers on the
 * calling thread, where the SDK caches it and broadcasts changes.
 */
public final class Profile {

    private static Profile sCurrentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        synchronized (Profile.class) {
            return sCurrentProfile;
        }
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        synchronized (Profile.class) {
            old = sCurrentProfile;
            sCurrentProfile = profile;
        }
        boolean changed = old == null ? profile != null : !old.equals(profile);
        if (changed) {
            ProfileTracker.notifyChanged(old, profile);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Profile)) {
            return false;
        }
        Profile other = (Profile) o;
        return (id == null ? other.id == null : id.equals(other.id))
                && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        return (id == null ? 0 : id.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
    }
}
