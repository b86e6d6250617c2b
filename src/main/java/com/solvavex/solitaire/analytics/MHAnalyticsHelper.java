/*
 * Sends events and screen views to MHAnalytics, using the application and the user ids stored by
 * init. Events are joined into a dotted path from category, action and label, skipping empty
 * parts, and sent with either a number or a string value. Every send is gated on the
 * FT_MH_ANALYTICS feature flag and on init having run first. Without init, mApp stays null and the
 * calls do nothing.
 */
package com.solvavex.solitaire.analytics;

import android.net.Uri;
import android.text.TextUtils;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.UrlConfig;
import com.solvavex.networking.MHAnalytics.MHAnalytics;
import com.solvavex.networking.MHAnalytics.MHAnalyticsConfig;
import com.solvavex.networking.MHAnalytics.MHAnalyticsUserConfig;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.ui.SolitaireApplication;

public class MHAnalyticsHelper {

    /**
     * Set once by init and read by every send; while it is null, events and screens are dropped.
     */
    private static SolitaireApplication mApp;

    /**
     * Must run before any event is sent. It points the shared MHAnalytics instance at the
     * analytics URL and attaches session, Facebook and device ids. An empty or null Facebook id is
     * sent as "0" so the field is never blank.
     */
    public static void init(SolitaireApplication application, String deviceID) {

        mApp = application;
        User user = new User(mApp.getApplicationContext());
        MHAnalytics gnla = MHAnalytics.getInstance(mApp.getApplicationContext());
        /* set up configuration */
        MHAnalyticsConfig config = new MHAnalyticsConfig();
        config.setAnalyticsURL(UrlConfig.ANALYTICS.get());
        gnla.setConfig(config);

        MHAnalyticsUserConfig userConfig = new MHAnalyticsUserConfig();
        userConfig.sessionID = user.getSessionId();
        String facebookID = user.getFacebookId();
        if (TextUtils.isEmpty(facebookID)) {
            facebookID = "0";
        }
        userConfig.facebookID = facebookID;
        userConfig.deviceID = deviceID;

        gnla.setUserConfig(userConfig);
    }

    /**
     * Builds the path by appending each non-empty part after a dot. Category game, action start
     * and label win give "game.start.win". Category api with empty action and label gives just
     * "api". An empty category sends nothing.
     */
    public static void event(String category, String action, String label, int number) {
        if (Config.enabled(FeatureDef.FT_MH_ANALYTICS) && !TextUtils.isEmpty(category)) {
            StringBuilder eventPath =  new StringBuilder();
            eventPath.append(category);
            if(!TextUtils.isEmpty(action)) {
                eventPath.append(".").append(action);
            }
            if(!TextUtils.isEmpty(label)) {
                eventPath.append(".").append(label);
            }
            if(mApp!=null) {
                MHAnalytics.getInstance(mApp).sendEvent(eventPath.toString(), number);
            }
        }
    }

    /**
     * Same path rules as the int overload, but the value is passed on as a string.
     */
    public static void event(String category, String action, String label, String value) {
        if (Config.enabled(FeatureDef.FT_MH_ANALYTICS) && !TextUtils.isEmpty(category)) {
            StringBuilder eventPath =  new StringBuilder();
            eventPath.append(category);
            if(!TextUtils.isEmpty(action)) {
                eventPath.append(".").append(action);
            }
            if(!TextUtils.isEmpty(label)) {
                eventPath.append(".").append(label);
            }
            if(mApp!=null) {
                MHAnalytics.getInstance(mApp).sendEvent(eventPath.toString(), value);
            }
        }
    }

    /**
     * Sends under category api with an empty label, so the path is "api.<action>". Only the path
     * part of the URL, taken by Uri.parse, is sent as the value; the host and query are not sent.
     */
    public static void trackApiCall(String action, String urlString) {
        if (!TextUtils.isEmpty(urlString)) {
            MHAnalyticsHelper.event(EventDefinitions.Category.api.toString(), action, "", Uri.parse(urlString).getPath());
        }
    }

    /**
     * Puts the response code into the label slot, so action X with code 404 gives "api.X.404".
     * Nothing is sent when the code is null or the URL is empty.
     */
    public static void trackApiCall(String action, Integer responseCode, String urlString) {
        if (responseCode != null && !TextUtils.isEmpty(urlString)) {
            MHAnalyticsHelper.event(EventDefinitions.Category.api.toString(), action, String.valueOf(responseCode), Uri.parse(urlString).getPath());
        }
    }

    public static void screen(String screen) {
        if (Config.enabled(FeatureDef.FT_MH_ANALYTICS) && mApp != null && !TextUtils.isEmpty(screen)) {
            MHAnalytics.getInstance(mApp).sendPage(screen);
        }
    }
}
