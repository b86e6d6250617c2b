/* Stand-in for the Facebook SDK's AccessToken (com.facebook), written from this app's callers: a local token
   (user id, token string, granted/declined permissions) and the current one, whose changes reach AccessTokenTrackers. */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;

    public AccessToken(String token, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(
                permissions == null ? new HashSet<String>() : new HashSet<String>(permissions));
        this.declinedPermissions = Collections.unmodifiableSet(
                declinedPermissions == null ? new HashSet<String>() : new HashSet<String>(declinedPermissions));
    }

    /** Throws FacebookSdkNotInitializedException before FacebookSdk.sdkInitialize. */
    public static AccessToken getCurrentAccessToken() {
        FacebookSdk.checkInitialized();
        synchronized (AccessToken.class) {
            return sCurrentAccessToken;
        }
    }

    /**
     * The token lives only in memory and trackers run synchronously on the calling thread, while
     * the SDK also caches it on the device and notifies trackers by a local broadcast.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = sCurrentAccessToken;
            sCurrentAccessToken = accessToken;
        }
        boolean changed = old == null ? accessToken != null : !old.equals(accessToken);
        if (changed) {
            AccessTokenTracker.notifyChanged(old, accessToken);
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AccessToken)) {
            return false;
        }
        AccessToken other = (AccessToken) o;
        return eq(token, other.token) && eq(userId, other.userId)
                && permissions.equals(other.permissions)
                && declinedPermissions.equals(other.declinedPermissions);
    }

    @Override
    public int hashCode() {
        int h = token == null ? 0 : token.hashCode();
        h = 31 * h + (userId == null ? 0 : userId.hashCode());
        h = 31 * h + permissions.hashCode();
        return h;
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + " permissions:" + permissions + "}";
    }
}
