/* Stand-in for the Facebook SDK's LoginManager (com.facebook.login), written from this app's callers: login completes at once
   with the stand-in's local account (asked permissions) as an activity result to the registered callback; logOut clears it. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Completes every login at once as the fixed local account, with no dialog or network, and
 * delivers the result on the main looper through CallbackManagerImpl, where the SDK shows a login
 * screen in which the person may decline or cancel.
 */
public class LoginManager {

    /** The stand-in's own local account. */
    public static final String LOCAL_USER_ID = "100000000000001";
    public static final String LOCAL_USER_NAME = "Local Player";

    private static final String EXTRA_USER_ID = "com.facebook.login.stand_in.user_id";
    private static final String EXTRA_USER_NAME = "com.facebook.login.stand_in.user_name";
    private static final String EXTRA_TOKEN = "com.facebook.login.stand_in.token";
    private static final String EXTRA_GRANTED = "com.facebook.login.stand_in.granted";
    private static final String EXTRA_DECLINED = "com.facebook.login.stand_in.declined";
    private static final String EXTRA_ASKED = "com.facebook.login.stand_in.asked";

    private static LoginManager sInstance;

    private CallbackManager callbackManager;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    /** The callback replaces any login callback registered earlier on the same CallbackManager. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return onLoginResult(resultCode, data, callback);
                    }
                });
        this.callbackManager = callbackManager;
    }

    /**
     * The SDK rejects publish permissions in a read login and read permissions in a publish login,
     * but these two methods accept any names and act alike.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        Set<String> asked = new HashSet<String>();
        if (permissions != null) {
            asked.addAll(permissions);
        }
        // Every asked permission is granted; the only permissions that come back as declined are
        // those declined on an earlier local token and not asked for again.
        Set<String> granted = new HashSet<String>(asked);
        Set<String> declined = new HashSet<String>();
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && LOCAL_USER_ID.equals(current.getUserId())) {
            granted.addAll(current.getPermissions());
            declined.addAll(current.getDeclinedPermissions());
            declined.removeAll(granted);
        }

        Intent data = new Intent();
        data.putExtra(EXTRA_USER_ID, LOCAL_USER_ID);
        data.putExtra(EXTRA_USER_NAME, LOCAL_USER_NAME);
        data.putExtra(EXTRA_TOKEN, "local-" + UUID.randomUUID().toString());
        data.putStringArrayListExtra(EXTRA_GRANTED, new ArrayList<String>(granted));
        data.putStringArrayListExtra(EXTRA_DECLINED, new ArrayList<String>(declined));
        data.putStringArrayListExtra(EXTRA_ASKED, new ArrayList<String>(asked));

        CallbackManagerImpl.deliverActivityResult(activity, callbackManager,
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK, data);
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_TOKEN) != null) {
            String userId = data.getStringExtra(EXTRA_USER_ID);
            List<String> granted = data.getStringArrayListExtra(EXTRA_GRANTED);
            List<String> declined = data.getStringArrayListExtra(EXTRA_DECLINED);
            List<String> asked = data.getStringArrayListExtra(EXTRA_ASKED);
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), userId, granted, declined);
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(userId, data.getStringExtra(EXTRA_USER_NAME)));
            if (callback != null) {
                Set<String> recentlyGranted = new HashSet<String>();
                if (asked != null) {
                    recentlyGranted.addAll(asked);
                }
                recentlyGranted.retainAll(token.getPermissions());
                callback.onSuccess(new LoginResult(token, recentlyGranted));
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) {
                callback.onCancel();
            }
        } else if (callback != null) {
            callback.onError(new FacebookException("Login finished without an account (result code " + resultCode + ")"));
        }
        return true;
    }
}
