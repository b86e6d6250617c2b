/*
 * Extends Player so that name, URL, country, level, Facebook data, permissions and the session id
 * persist in the private "user_data" preferences file instead of memory. Each getter reads the
 * preferences on every call, so values survive restarts and no in-memory copy can go stale. The
 * session id is created lazily and mirrored to Crashlytics. Facebook state is reconciled against
 * the SDK's current token. Cached permissions count only within a one-hour window after they were
 * stored.
 */
package com.solvavex.solitaire.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.FacebookSdkNotInitializedException;
import com.facebook.login.LoginManager;
import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.game.ai.AiLevel;
import com.solvavex.solitaire.game.ai.AiLevelSequence;

import java.util.List;
import java.util.UUID;

import net.zenvevik.android.utils.Logger;

public class User extends Player {

    public static final int FTUE_CARD_SPEED_GAMES = 12;
    private static final String USER_PREFS_NAME = "user_data";
    private static final String PREF_SESSION_ID = "session_id";
    private static final String PREF_USER_ID = "user_id";
    private static final String PREF_FB_TOKEN = "fb_token";
    private static final String PREF_FB_ID = "fb_id";
    private static final String PREF_FB_PERMISSIONS = "permissions";
    private static final String PREF_FB_PERMISSIONS_TIME = "permissionsTime";
    private static final String PREF_URL = "url";
    private static final String PREF_COUNTRY_ID = "country_id";
    private static final String PREF_NAME = "name";
    private static final String PREF_LEVEL = "level";

    /**
     * 60 × 60 × 1000 = 3,600,000 ms. The long literals keep the arithmetic in long.
     */
    private static final long PERMISSION_TIME_EXPIRY = 60l * 60l * 1000l;   // 1h

    private final Context context;
    private String defaultName;
    private AiLevelSequence aiSequence;

    /**
     * The default name comes from a string resource and is the fallback for getName and getUrl.
     */
    public User(Context context) {
        this.context = context;
        aiSequence = new AiLevelSequence(this);
        setDefaultName(context.getResources().getString(R.string.player_name_anonymous));
    }

    public SharedPreferences getSharedPrefs() {
        return context.getSharedPreferences(USER_PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public int getCountry() {
        // Returns -1 when no country has been stored.
        int countryIndex = getSharedPrefs().getInt(PREF_COUNTRY_ID, -1);
        Logger.d("returning countryIndex " + countryIndex);
        return countryIndex;
    }

    @Override
    public void setCountry(int countryIndex) {
        // Passing 0 leaves the stored value unchanged.
        if (countryIndex != 0) {
            getSharedPrefs().edit().putInt(PREF_COUNTRY_ID, countryIndex).apply();
        }
    }

    public String getUserId() {
        return getSharedPrefs().getString(PREF_USER_ID, null);
    }

    public void setUserId(String userId) {
        getSharedPrefs().edit().putString(PREF_USER_ID, userId).apply();
    }

    public String getUrl() {
        return getSharedPrefs().getString(PREF_URL, getDefaultName());
    }

    @Override
    public void setName(String name) {
        // commit writes synchronously, while apply elsewhere writes in the background. Either way,
        // the next read from the same preferences sees the new value.
        getSharedPrefs().edit().putString(PREF_NAME, name).commit();
    }

    @Override
    public String getName() {
        return getSharedPrefs().getString(PREF_NAME, getDefaultName());
    }

    public void setUrl(String name) {
        getSharedPrefs().edit().putString(PREF_URL, name).commit();
    }

    public void resetSessionId() {
        setSessionId(UUID.randomUUID().toString());
    }

    public String getSessionId() {
        // A missing or empty id triggers generation and storage. hasSessionId only tests for the
        // key, so it still returns true when an empty id is stored.
        String sessionId = getSharedPrefs().getString(PREF_SESSION_ID, "");
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
            setSessionId(sessionId);
        }
        return sessionId;
    }

    public boolean hasSessionId() {
        return getSharedPrefs().contains(PREF_SESSION_ID);
    }

    public void setSessionId(String session) {
        getSharedPrefs().edit().putString(PREF_SESSION_ID, session).apply();
        // A Crashlytics failure is swallowed, so the preference write above still stands.
        try {
            Crashlytics.setString("sessionId", session);
        } catch (Exception e) {
        }
    }

    @Override
    public String getFacebookId() {
        return getSharedPrefs().getString(PREF_FB_ID, null);
    }

    @Override
    public void setFacebookId(String name) {
        getSharedPrefs().edit().putString(PREF_FB_ID, name).commit();
    }

    public String getFacebookToken() {
        return getSharedPrefs().getString(PREF_FB_TOKEN, null);
    }

    public void setFacebookToken(String token) {
        getSharedPrefs().edit().putString(PREF_FB_TOKEN, token).commit();
    }

    public boolean isFacebookConnected() {
        AccessToken currentAccessToken = null;
        try {
            // Stays null when the SDK is not initialized; the exception is logged, not rethrown.
            currentAccessToken = AccessToken.getCurrentAccessToken();
        } catch (FacebookSdkNotInitializedException ex) {
            AnalyticsHelper.logCrashlyticsException(ex);
        }
        if (currentAccessToken != null) {
            // If the SDK holds a user but no Facebook id is stored, the SDK session is logged out.
            // The result depends only on the stored id.
            if (!TextUtils.isEmpty(currentAccessToken.getUserId()) && TextUtils.isEmpty(getFacebookId())) {
                // 	if it happened we are in inconsistent state
                LoginManager.getInstance().logOut();
            }
        }
        return !TextUtils.isEmpty(getFacebookId());
    }

    public long getPermissionsTimeStamp() {
        return getSharedPrefs().getLong(PREF_FB_PERMISSIONS_TIME, -1);
    }

    public void setPermissionsTimeStamp(long time) {
        getSharedPrefs().edit().putLong(PREF_FB_PERMISSIONS_TIME, time).commit();
    }

    public String getPermissionsArray() {
        return getSharedPrefs().getString(PREF_FB_PERMISSIONS, "");
    }

    public void setPermissionArray(String permissions) {
        getSharedPrefs().edit().putString(PREF_FB_PERMISSIONS, permissions).commit();
        // Every write of the permission string also restamps the time, which restarts the one-hour
        // window.
        setPermissionsTimeStamp(System.currentTimeMillis());
    }


    @Override
    public int getLevel() {
        // 17 is returned when no level has been stored.
        return getSharedPrefs().getInt(PREF_LEVEL, 17);
    }

    @Override
    public void setLevel(int level) {
        int validLevel = AiLevel.checkLevel(level);
        // The checked level is what is stored, reported to analytics and logged.
        getSharedPrefs().edit().putInt(PREF_LEVEL, validLevel).commit();
        GoogleAnalyticsHandler.setUserLevel(validLevel);
        Logger.i("New level: ", validLevel);
    }

    public void updateLevel(int update) {
        int level = getLevel();
        // Example: a stored level of 17 and an update of -2 call setLevel(15), which then goes
        // through AiLevel.checkLevel.
        setLevel(level + update);
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public AiLevelSequence getAiSequence() {
        return aiSequence;
    }

    public boolean hasRecentPermissions(List<String> permissions) {
        String applicationPermissions = getPermissionsArray();
        if (!TextUtils.isEmpty(applicationPermissions)) {
            long interval = System.currentTimeMillis() - getPermissionsTimeStamp();
            // A negative interval, from a clock that moved back, fails the check. Example: a stamp
            // set 30 minutes ago gives 1,800,000 ms, which passes.
            if (interval >= 0 && interval <= PERMISSION_TIME_EXPIRY) {
                // The result is what Utils.isSubsetOf reports for the requested list against the
                // list Utils.getActivePermissionList derives from the stored string.
                return Utils.isSubsetOf(permissions, Utils.getActivePermissionList(applicationPermissions, permissions));
            }
        }
        return false;
    }
}
