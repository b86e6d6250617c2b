/* Stand-in for the Facebook SDK's LoginResult (com.facebook.login), written from this app's callers:
   what a finished login hands to FacebookCallback.onSuccess (the new token and the permissions asked now). */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LoginResult {

    private final AccessToken accessToken;
    private final Set<String> recentlyGrantedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions) {
        this.accessToken = accessToken;
        this.recentlyGrantedPermissions = Collections.unmodifiableSet(recentlyGrantedPermissions == null
                ? new HashSet<String>() : new HashSet<String>(recentlyGrantedPermissions));
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        return "{LoginResult token:" + accessToken + " granted:" + recentlyGrantedPermissions + "}";
    }
}
