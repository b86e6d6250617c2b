/*
 * Drives friend invitations through the Facebook Graph API and the app invite dialog.
 * tryGetInvitableFriends checks the current token for the user_friends permission and either
 * starts a read-permission login through requestPermissions or fetches the invitable friends
 * through getInvitableFriends. inviteRequest posts an app request with a JSON data payload to the
 * chosen friend ids. canShowAppInvites combines a feature flag with two dimension values to gate
 * showAppInviteDialog, which builds app-link content and records the display for analytics. All
 * state lives in the SDK's current access token and in User; the class itself holds only
 * constants.
 */
package com.solvavex.solitaire.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.IntegerDimension;
import com.solvavex.build.custom.dimension.StringDimension;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.models.User;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.zenvevik.android.utils.Logger;

import org.json.JSONObject;

/**
 * FacebookInviteFriends: This class sends requests to play to Friends
 */
public class FacebookInviteFriends {
    /**
     * Permission that tryGetInvitableFriends and hasPermissions check and that requestPermissions
     * asks for.
     */
    public static final List<String> PERMISSIONS_USER_FRIENDS = Arrays.asList("user_friends");

    private static final int LIMIT_FRIENDS = 120;

    /**
     * Sent as the source field in both invite payloads.
     */
    private static final String INVITE_PAYLOAD = "invite_mobile_android";

    public static final StringDimension FACEBOOK_APP_INVITE_DATA = new StringDimension(
            DimensionId.facebook_app_invite, DimensionDef.StringKey.data
    );

    /**
     * When non-empty, this replaces the default app link in showAppInviteDialog.
     */
    public static final StringDimension FACEBOOK_APP_INVITE_APP_LINK_URL = new StringDimension(DimensionId.facebook_app_invite, DimensionDef.StringKey.app_link_url);
    /**
     * A value equal to TRUE's ordinal lets canShowAppInvites pass without
     * AppInviteDialog.canShow().
     */
    public static final IntegerDimension FACEBOOK_APP_INVITE_WEBVIEW_ENABLED = new IntegerDimension(DimensionId.facebook_app_invite, DimensionDef.IntegerKey.webview_enabled);
    /**
     * A value below TRUE's ordinal drops the requirement that the user be Facebook-connected.
     */
    public static final IntegerDimension FACEBOOK_APP_INVITE_FACEBOOK_CONNECTED = new IntegerDimension(DimensionId.facebook_app_invite, DimensionDef.IntegerKey.facebook_connected);

    /**
     * Tries to obtain 'Invite Friends' request
     *
     * @param activity instance of the current activity
     * @param cb       callback that fires upon 'Invite Friends' request completion
     * @return true if the request has been sent
     */
    public static boolean tryGetInvitableFriends(Activity activity, GraphRequest.Callback cb) {
        boolean res = false;

        // A null activity or a missing token returns false with no request sent. A missing
        // permission starts a login and also returns false, so the caller must retry after that
        // login completes.
        if (activity != null) {

            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                // check permission
                Set<String> sublist = accessToken.getPermissions();
                Logger.d("permissions " + sublist);


                if (!Utils.isSubsetOf(PERMISSIONS_USER_FRIENDS, sublist)) {
                    requestPermissions(activity);
                } else {
                    res = getInvitableFriends(cb);

                }
            }

        }

        return res;
    }

    /**
     * The caller must make sure a current token exists, as tryGetInvitableFriends does. The method
     * returns true as soon as the request is queued; the result, including any error, reaches cb.
     */
    public static boolean getInvitableFriends(GraphRequest.Callback cb) {


        boolean res = false;

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        new GraphRequest(
                accessToken,
                "/" + accessToken.getUserId() + "/invitable_friends",
                null,
                HttpMethod.GET,
                cb
        ).executeAsync();

        res = true;

        return res;
    }


    public static interface IOnFinish {
        void onFinish(boolean isSuccess);
    }

    /**
     * Returns true only when the request was queued. With no token, no stored Facebook id or a
     * failure building the JSON it returns false, and cb is never called. cb receives true only
     * when the response has no error and carries a request id.
     */
    public static boolean inviteRequest(final Context context, final String template,
                                        Set<String> selected, final IOnFinish cb) {
        boolean res = false;
        if (AccessToken.getCurrentAccessToken() == null) {
            Logger.d("Session not opened");


        } else {
            String fbId = new User(context).getFacebookId();
            if (TextUtils.isEmpty(fbId)) {
                Logger.d("No facebook id");
            } else {
                Bundle params = new Bundle();
                params.putString("message", template);
                // An empty selection leaves out the to parameter; two ids become one comma-joined
                // string such as "1,2".
                if (selected.size() > 0) {
                    params.putString("to", TextUtils.join(",", selected));


                }

                JSONObject data;
                try {
                    data = new JSONObject();
                    data.put("sender", fbId);
                    data.put("type", "Invite");
                    data.put("source", INVITE_PAYLOAD);
                    data.put("createdAt", System.currentTimeMillis());
                } catch (Exception e) {
                    AnalyticsHelper.logCrashlyticsException(e);
                    return false;
                }


                params.putString("mobile", "1");
                params.putString("frictionless", "1");


                //Add data to the message
                params.putString("data", data.toString());
                GraphRequest request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/apprequests",
                        params,
                        HttpMethod.POST,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                if (response.getError() != null) {

                                    if (cb != null) {
                                        cb.onFinish(false);
                                    }
                                } else {
                                    // optString with a null fallback makes a missing request field
                                    // yield null, which counts as a failure.
                                    String requestId = response.getJSONObject().optString("request", null);
                                    if (requestId != null) {
                                        if (cb != null) {
                                            cb.onFinish(true);
                                        }
                                    } else {
                                        if (cb != null) {
                                            cb.onFinish(false);
                                        }
                                    }
                                }
                            }
                        }
                );
                request.executeAsync();
                res = true;
            }
        }

        return res;
    }


    /**
     * All three conditions must hold: FT_FACEBOOK_APP_INVITE_BETA is enabled; the user is
     * connected or the connected dimension is below TRUE's ordinal; and the webview dimension
     * equals TRUE's ordinal or AppInviteDialog can show. For example, a disconnected user whose
     * connected dimension equals TRUE's ordinal gets false.
     */
    public static boolean canShowAppInvites(Context context) {
        User user = new User(context);
        boolean facebookConnected = user.isFacebookConnected();
        return Config.enabled(FeatureDef.FT_FACEBOOK_APP_INVITE_BETA)
                && (facebookConnected || FACEBOOK_APP_INVITE_FACEBOOK_CONNECTED.get() < DimensionDef.FeatureIntegerValue.TRUE.ordinal())
                && (FACEBOOK_APP_INVITE_WEBVIEW_ENABLED.get() == DimensionDef.FeatureIntegerValue.TRUE.ordinal() || AppInviteDialog.canShow());
    }

    public static boolean showAppInviteDialog(Activity act, String fbUserId) {
        boolean result = false;

        if (canShowAppInvites(act)) {

            JSONObject inviteData = null;
            try {
                inviteData = new JSONObject();
                inviteData.put("sender", fbUserId);
                inviteData.put("type", "Invite");
                inviteData.put("source", INVITE_PAYLOAD);
                inviteData.put("createdAt", System.currentTimeMillis());
                inviteData.put("extra", "app_invites_beta");
            } catch (Exception e) {
                AnalyticsHelper.logCrashlyticsException(e);

            }


            // Default app link, replaced by the dimension value when that value is non-empty.
            String url = "https://fb.me/840883319318471";
            if (!TextUtils.isEmpty(FACEBOOK_APP_INVITE_APP_LINK_URL.get())) {
                url = FACEBOOK_APP_INVITE_APP_LINK_URL.get();
            }


            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(url)
                    .build();

            // The method returns true after showing the dialog, whatever the user then does in it.
            AppInviteDialog.show(act, content);
            // For a 40-character url the label starts at index 8; Math.max keeps urls shorter than
            // 32 characters whole.
            GoogleAnalyticsHandler.track(EventDefinitions.Category.facebook, "app_invites_display",
                    //the label here is the last 32 character of application link, so we can differentiate it
                    url.substring(Math.max(0, url.length() - 32), url.length()), 0);
            result = true;

        }


        return result;
    }

    public static boolean showDialog(Context context, String template, Set<String> selected, IOnFinish cb) {
        boolean res = true;

        return res;
    }

    /**
     * False unless the stored User is connected, a current token exists and that token holds
     * user_friends; the permission set is logged on the way.
     */
    public static boolean hasPermissions(Context context) {
        boolean granted = false;
        User user = new User(context);

        if (user.isFacebookConnected()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                Set<String> sublist = accessToken.getPermissions();
                Logger.d("permissions " + sublist);

                granted = Utils.isSubsetOf(PERMISSIONS_USER_FRIENDS, sublist);

            }
        }

        return granted;
    }

    /**
     * Shows login dialog form and asks for friends permission
     *
     * @param activity instance of the current activity
     * @return returns true if request has been sent
     */
    public static boolean requestPermissions(Activity activity) {
        boolean res = false;

        // Needs both an activity and a current token. The permission is requested through a
        // read-permission login whose outcome reaches the LoginManager callback, if one was
        // registered through FacebookHelper.performFacebookLogin.
        if (activity != null && AccessToken.getCurrentAccessToken() != null) {

            Set<String> requestedPermissions = new HashSet<String>();
            requestedPermissions.addAll(PERMISSIONS_USER_FRIENDS);
            LoginManager.getInstance().logInWithReadPermissions(activity, requestedPermissions);

            res = true;
        }
        return res;
    }

}
