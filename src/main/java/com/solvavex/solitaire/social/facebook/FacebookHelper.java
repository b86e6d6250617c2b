/*
 * Wraps the Facebook SDK for login, permission checks, fetching the user's profile, link sharing
 * and disconnecting. performFacebookLogin registers a login callback, then either starts a
 * read-permission login or, when a token already exists, goes straight to performMeRequest. A
 * successful login first runs the registered permissions handler if a publish request is pending,
 * then calls performMeRequest. performMeRequest fetches id, name and link and hands them to
 * populateUserDetails, which stores them on User, syncs when online and posts a
 * UserDetailsChangedEvent. pendingPublishReauthorization and sPermissionsHandler are static state
 * shared by performPermissionsRequest, registerPermissionsHandler and the login callback, so the
 * handler must be registered before the login result arrives.
 */
package com.solvavex.solitaire.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.events.UserDetailsChangedEvent;
import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.leaderboard.LeaderboardApiHelper;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.social.facebook.og.StoryPostHistory;
import com.solvavex.solitaire.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.zenvevik.android.utils.ConnectivityUtils;
import net.zenvevik.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FacebookHelper: This class holds various Facebook-related helper functions
 */
public class FacebookHelper {

    /**
     * Constants and settings
     */
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    /**
     * Publish permission list, which getRequiredPermissions adds only when the FT_FB_OG_STORY flag
     * is enabled.
     */
    public static final List<String> PERMISSION_PUBLISH = Arrays.asList("publish_actions");

    /**
     * Single handler that the login success callback runs when a publish reauthorization is
     * pending; each registerPermissionsHandler call replaces it.
     */
    private static Runnable sPermissionsHandler;

    /**
     * Set by performPermissionsRequest before the publish login and cleared by the login success
     * callback just before it runs sPermissionsHandler, so the handler runs once per request. It
     * stays true when the login is cancelled or fails, or when no handler is registered.
     */
    private static boolean pendingPublishReauthorization = false;

    /**
     * Takes the user id, then the same size twice for width and height in pixels.
     */
    public static final String BASE_PICTURE_URL = "https://graph.facebook.com/%s/picture?width=%d&height=%d";

    public static String getProfilePictureUrl(String userId, int size) {
        // Locale.US keeps the %d digits ASCII whatever the device locale; for example, userId "42"
        // with size 100 gives a path ending in /42/picture?width=100&height=100.
        return String.format(Locale.US, BASE_PICTURE_URL,
                userId, size, size);
    }

    /**
     * No longer supported; always throws.
     */
    public static void performPublishPermissionCheckAsync(Context context, final List<String> permissions, final FacebookAsyncCallback cb) {
        throw new RuntimeException("upgrade OG story");
    }

    /**
     * Returns a new mutable list on each call: empty when FT_FB_OG_STORY is off, otherwise holding
     * the publish permission.
     */
    public static List<String> getRequiredPermissions() {
        List<String> result = new ArrayList<String>();
        if (Config.enabled(FeatureDef.FT_FB_OG_STORY)) {
            result.addAll(PERMISSION_PUBLISH);
        }
        return result;
    }

    /**
     * An empty required set counts as granted without looking at the token. Otherwise the method
     * needs a current token, and Utils.isSubsetOf checks the required set against the token's
     * permissions; with no token the result is false.
     */
    public static boolean hasRequiredPermissions(Set<String> requiredPermissions) {
        boolean res = false;

        if (requiredPermissions.isEmpty()) {
            res = true;
        } else {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {

                Set<String> sublist = accessToken.getPermissions();

                res = Utils.isSubsetOf(requiredPermissions, sublist);

            }
        }


        return res;

    }

    /**
     * Replaces any previously registered handler; passing null stops the login callback from
     * running one.
     */
    public static void registerPermissionsHandler(Runnable permissionsHandler) {
        sPermissionsHandler = permissionsHandler;
    }

    /**
     * Shows login dialog form and asks for write permission
     *
     * @param act         activity used to show the login dialog
     * @param permissions required permissions
     * @return returns true if user has all required permissions
     */
    public static boolean performPermissionsRequest(Activity act, Set<String> permissions) {
        boolean result = true;


        // Only when permissions are missing does this mark a publish reauthorization as pending
        // and start the publish login, whose result goes to the callback registered in
        // performFacebookLogin. Returning false tells the caller to wait for that callback instead
        // of publishing now.
        if (!FacebookHelper.hasRequiredPermissions(permissions)) {
            pendingPublishReauthorization = true;
            LoginManager.getInstance().logInWithPublishPermissions(act, permissions);

            result = false;
        }

        return result;
    }

    /**
     * Performs a Graph "me" request and sends the result to the listener
     *
     * @param activity
     * @param listener
     */
    public static void performMeRequest(final Activity activity, final FacebookConnectListener listener) {


        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // With no current token nothing happens, and the listener is never called.
        if (accessToken != null){


            // Final copy so the anonymous callback can read the token string when the response
            // arrives.
            final AccessToken accessToken1 = accessToken;
            final GraphRequest request = GraphRequest.newMeRequest(
                    accessToken1,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {

                            // A Graph error reports onFailed(true), and a response without an id
                            // reports onFailed(false). Only an object that carries an id stores
                            // user details, and only then is onSuccess called.
                            if (response.getError() == null) {
                                if (object.has("id")) {
                                    FacebookHelper.populateUserDetails(activity, response, object, accessToken1.getToken());
                                    if (listener != null) {
                                        listener.onSuccess();
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onFailed(false);
                                    }

                                }

                            }else{
                                if (listener != null) {
                                    listener.onFailed(true);
                                }
                            }

                        }
                    }
            );

            Bundle parameters = new Bundle();
            // Requests only id, name and link; populateUserDetails reads id and name.
            parameters.putString("fields", "id,name,link");
            request.setParameters(parameters);
            // Returns at once; the callback above fires when the response arrives.
            request.executeAsync();

        }




    }

    /**
     * Both methods do nothing by default, so callers override only what they need. onFailed
     * receives true for Graph or login errors and false for a cancel or a missing id.
     */
    public static abstract class FacebookConnectListener {

        public void onSuccess() {

        }

        public void onFailed(boolean canceled) {

        }
    }

    /**
     * run facebook login flow
     *
     * @param activity
     * @param listener
     */
    public static void performFacebookLogin(final Activity activity, final FacebookConnectListener listener) {


        // Casts to MainActivity to reach its callback manager, so this must be called with a
        // MainActivity.
        LoginManager.getInstance().registerCallback(((MainActivity) activity).getCallbackManager(),
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {


                        Logger.d("fb40 " + loginResult);
                        // Makes the returned token current before performMeRequest, which reads it
                        // through getCurrentAccessToken.
                        AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
                        if (pendingPublishReauthorization && sPermissionsHandler != null) {
                            pendingPublishReauthorization = false;
                            sPermissionsHandler.run();
                        }

                        FacebookHelper.performMeRequest(activity, listener);

                    }

                    @Override
                    public void onCancel() {

                        Logger.d("fb40 ");
                        if (listener != null) {
                            listener.onFailed(false);
                        }

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Logger.d("fb40 " + exception);

                        // Only the message is wrapped in a new exception for crash reporting
                        // before onFailed(true) is called.
                        AnalyticsHelper.logCrashlyticsException(new RuntimeException(exception.getMessage()));

                        if (listener != null) {
                            listener.onFailed(true);
                        }

                    }
                });

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            // Starts a login without requesting specific permissions; the callback registered
            // above receives the result and then runs performMeRequest.
            LoginManager.getInstance().logInWithReadPermissions(activity, null);


        } else {
            // Already logged in, so the login dialog is skipped and the profile is fetched
            // directly.
            performMeRequest(activity, listener);

        }


    }

    public interface onFeedDialogClosed {
        /**
         * @param isPosted boolean Whether the post has been published or the post has been cancelled
         */
        public void onClosed(boolean isPosted);
    }

    public interface FacebookAsyncCallback {
        void onFinish(boolean result);
    }

    /**
     * Returns true once the share dialog is shown, which does not mean anything was posted; the
     * real outcome arrives through callback.onClosed. When the dialog cannot show, onClosed(false)
     * is called at once and false is returned. callback must not be null.
     */
    public static boolean doPostToFacebook(final MainActivity act,
                                           final String name,
                                           final String caption,
                                           final String description,
                                           final String link,
                                           final onFeedDialogClosed callback) {

        boolean published = false;


        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setContentDescription(description)
                .setContentTitle(name)
                .build();


        if (act.getShareDialog().canShow(content)) {

            // Success maps to onClosed(true); cancel and error both map to onClosed(false).
            act.getShareDialog().registerCallback(act.getCallbackManager(), new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {

                    callback.onClosed(true);

                }

                @Override
                public void onCancel() {
                    callback.onClosed(false);
                }

                @Override
                public void onError(FacebookException e) {
                    callback.onClosed(false);
                }
            });


            ShareDialog.show(act, content);
            published = true;

        } else {
            callback.onClosed(false);


        }

        return published;
    }

    /**
     * Feed dialog is no longer supported; always throws.
     */
    public static void publishFeedDialog(final Activity act,
                                         final String name,
                                         final String caption,
                                         final String description,
                                         final String link,
                                         final onFeedDialogClosed onFeedDialogClosed) {

        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("caption", caption);
        params.putString("description", description);
        params.putString("link", link);

        throw new RuntimeException("unsuported by 4.0 anymore ");
        }

    /**
     * Writes id and then name onto User, then stores the token. If id or name is missing, the
     * JSONException is logged and the remaining steps still run, so the event carries whichever
     * fields were read before the failure and null for the rest.
     */
    public static void populateUserDetails(Context context, GraphResponse response, JSONObject graphObject, String accessToken) {
        User user = new User(context);
        Logger.d("response " + response + " jsonObject" + graphObject);

        String fbId = null;
        String name = null;
        try {
            fbId = graphObject.get("id").toString();
            user.setFacebookId(fbId);

            name = graphObject.get("name").toString();
            user.setName(name);


        } catch (JSONException e) {
            e.printStackTrace();
            AnalyticsHelper.logCrashlyticsException(e);
        }

        user.setFacebookToken(accessToken);
        // A sync with the server is attempted only when a network connection exists.
        if (ConnectivityUtils.hasNetworkConnection(context))
            ApiHelper.makeSyncRequest(context, user);

        // The status is set to logged_in even when reading the JSON failed.
        GoogleAnalyticsHandler.setFacebookStatus(EventDefinitions.FacebookStatus.logged_in);
        GlobalEventBus.get().post(new UserDetailsChangedEvent(new FacebookHelper(), fbId, name));
    }

    /**
     * Clears the Facebook id, token, user id, name and session id, sets the country to -1 and
     * empties the local leaderboard wins. It then logs out of the SDK, clears the story post
     * history and posts an event without an id or name.
     */
    public static void disconnectFacebook(Context context) {
        User user = new User(context);
        user.setFacebookId(null);
        user.setFacebookToken(null);
        user.setUserId(null);
        user.setCountry(-1);
        user.resetSessionId();
        user.setName(null);
        LeaderboardApiHelper.setLeaderboardLocalWins(context, "");

        //clear FB session
        LoginManager.getInstance().logOut();

        StoryPostHistory.clearAll(context);

        GoogleAnalyticsHandler.setFacebookStatus(EventDefinitions.FacebookStatus.disconnected);
        GlobalEventBus.get().post(new UserDetailsChangedEvent(new FacebookHelper()));
    }
}
