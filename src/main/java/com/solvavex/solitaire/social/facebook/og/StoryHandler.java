/*
 * Publishes game-trick social stories to Facebook through Open Graph, gated by build feature
 * flags. A static table maps the keys hint, magic and undo to preset Story objects, and a private
 * preference file stores one timestamp. The main path starts in doPublishExplicitImplicitFlow,
 * which reads action, type and object id from custom dimensions and passes them to
 * doPublishStoryById. When the implicit flow is enabled, that method first tries a direct Graph
 * API POST, requesting publish permissions first if the token lacks them; otherwise it opens the
 * activity's share dialog. The caller's Runnable runs once the chosen path finishes or hands off.
 */
package com.solvavex.solitaire.social.facebook.og;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.UrlConfig;
import com.solvavex.build.custom.dimension.DimensionDef;
import com.solvavex.build.custom.dimension.DimensionId;
import com.solvavex.build.custom.dimension.StringDimension;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.social.facebook.FacebookHelper;
import com.solvavex.solitaire.ui.MainActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import net.zenvevik.android.utils.Logger;

public class StoryHandler {

    public static final long COOLDOWN_60_SECONDS = 60;
    public static final long COOLDOWN_30_SECONDS = 30;
    public static final String PREF_CHECKBOX_COOLDOWN_TS = "sharing_cb_to_uncheck_ts";
    public static final boolean OG_STORIES_ENABLED = true;
    public static final String STORY_ACTION_GAMETRICK = "gametrick";
    public static final String STORY_HINT = "hint";
    public static final String STORY_MAGIC = "magic";
    public static final String STORY_UNDO = "undo";

    public static final String BASE_URL_OG_STORY = "http://games.example/og-stories/";
    public static final String BASE_URL_OFFICIAL = BASE_URL_OG_STORY;
    public static final String BASE_URL_TEST = "http://payments-test.example/local.example/og-stories/";
    /**
     * Read from UrlConfig once, when the class is initialised.
     */
    public static final String BASE_URL_EXPLICIT = UrlConfig.OG_STORY_FLOW.get();

    /**
     * Filled once by the static block and only read afterwards through getStory; a key that is not
     * in the table gives null.
     */
    private static final HashMap<String, Story> sStoryMap = new HashMap<String, Story>();
    
    static {
        // All three entries use the gametrick action and a 60-second cooldown, and each object URL
        // is BASE_URL_OG_STORY with the map key appended.
        Story s;
        
        //hint story
        s = new Story()
                    .setAction(STORY_ACTION_GAMETRICK)
                    .setCooldownSeconds(COOLDOWN_60_SECONDS)
                    .setObjectUrl(BASE_URL_OG_STORY + STORY_HINT);
        sStoryMap.put(STORY_HINT, s);
                
        //magic story
        s = new Story()
                    .setAction(STORY_ACTION_GAMETRICK)
                    .setCooldownSeconds(COOLDOWN_60_SECONDS)
                    .setObjectUrl(BASE_URL_OG_STORY + STORY_MAGIC);
        sStoryMap.put(STORY_MAGIC, s);
        
        //undo story
        s = new Story()
                    .setAction(STORY_ACTION_GAMETRICK)
                    .setCooldownSeconds(COOLDOWN_60_SECONDS)
                    .setObjectUrl(BASE_URL_OG_STORY + STORY_UNDO);
        sStoryMap.put(STORY_UNDO, s);
    }

    private static SharedPreferences getSharedPrefs(Context ctx) {
        // The same string names both the preference file and the single key stored in it.
        return ctx.getSharedPreferences(PREF_CHECKBOX_COOLDOWN_TS, Context.MODE_PRIVATE);
    }

    public static void setSharingCbUncheckTs(Context ctx, long uncheckTs) {
        getSharedPrefs(ctx).edit().putLong(PREF_CHECKBOX_COOLDOWN_TS, uncheckTs).apply();
    }

    public static long getSharingCbUncheckTs(Context ctx) {
        // Returns 0 when no timestamp has ever been stored.
        return getSharedPrefs(ctx).getLong(PREF_CHECKBOX_COOLDOWN_TS, 0);
    }

    public static Story getStory(String key) {
        return sStoryMap.get(key);
    }

    public static void doPublishStory(Context ctx, String key) {
        // Does nothing beyond a log line when FT_FB_OG_STORY is off.
        if (!isEnabled()) {
            Logger.d("og stories not enabled");
            return;
        }
        // Any exception from the lookup or the publish step is caught and printed here, so callers
        // never see it.
        try {
            Story story = getStory(key);
            doCheckPublishStory(ctx, story);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void doCheckPublishStory(Context ctx, Story story) {
        throw new RuntimeException("upgrade OG story");
    }

    private static boolean isEnabled() {
        return Config.enabled(FeatureDef.FT_FB_OG_STORY);
    }

    public static boolean canPublishExplicitStory(MainActivity activity) {
        // Needs both a non-null activity and the explicit-flow feature flag.
        return (activity != null && Config.enabled(FeatureDef.FT_FB_OG_STORY_EXPLICIT_FLOW));

    }

    /**
     *
     * @param dimensionId - contains fields action, objectType, objectId,
     *        objectUrl which are stored as custom dimensions.
     *
     * @return boolean indicating if the flow can handle explicit story or not
     */
    public static boolean doPublishExplicitImplicitFlow(MainActivity activity, DimensionId dimensionId, Runnable cb) {
        // Returns false when canPublishExplicitStory fails; otherwise it returns what
        // doPublishStoryById reports, which is true only when the share dialog was shown.
        if (!canPublishExplicitStory(activity))
            return false;

        // Each dimension is looked up under the given id with its own string key.
        StringDimension actionDim = new StringDimension(dimensionId, DimensionDef.StringKey.action);
        StringDimension typeDim = new StringDimension(dimensionId, DimensionDef.StringKey.objectType);
        StringDimension urlDim = new StringDimension(dimensionId, DimensionDef.StringKey.objectUrl);
        StringDimension objDim = new StringDimension(dimensionId, DimensionDef.StringKey.objectId);

        String action = actionDim.get();
        String type = typeDim.get();
        String objectUrl = null;
        String objectId = objDim.get();

        return doPublishStoryById(activity, action, type, objectId, objectUrl, cb);
    }

    public static boolean doPublishStoryById(MainActivity activity, String action, String type, String objectId, String objectUrl, Runnable cb) {
        StoryPostHistory history = new StoryPostHistory(activity, objectId);
        // Starts true, so with the implicit-flow flag off the dialog is always used. With the flag
        // on, the dialog is used only when no access token exists, because the implicit helper
        // reports success whenever a token is present, even if it only started a permission
        // request.
        boolean explicit = true;
        if (Config.enabled(FeatureDef.FT_FB_OG_STORY_IMPLICIT_FLOW)) {
            boolean done = doPublishImplicitStoryOrAskPermissions(activity, action, type, objectId, objectUrl, cb);
            explicit = !done;
        }
        if (explicit) { // if all else failed, post explicitly
            Logger.d("posting explicit");

            ShareOpenGraphObject ogObject = new ShareOpenGraphObject.Builder()
                    .putString("og:id", objectId)
                    .build();

            // Both the action type and the object property carry the solitairelive: prefix; for
            // example, action gametrick and type t give action type solitairelive:gametrick with
            // property solitairelive:t set to the object id.
            ShareOpenGraphAction ogAction = new ShareOpenGraphAction.Builder()
                    .setActionType("solitairelive:" + action)
                    .putString("solitairelive:" + type, objectId)
                    .build();

            // The preview property name is the same key set on the action, so the preview points
            // at that object id.
            ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                    .setPreviewPropertyName("solitairelive:" + type)
                    .setAction(ogAction)
                    .build();

            // A callback is registered on the activity's share dialog before each show, and cb
            // runs on success, cancel and error alike, so the caller hears back whatever the user
            // does; cb must be non-null on this path.
            activity.getShareDialog().registerCallback(activity.getCallbackManager(), new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    cb.run();
                }

                @Override
                public void onCancel() {
                    cb.run();
                }

                @Override
                public void onError(FacebookException error) {
                    cb.run();
                }
            });

            activity.getShareDialog().show(content);
        }

        return explicit;
    }

    /**
     * Sends an asynchronous POST to me/solitairelive:<action> with the current access token and
     * one parameter, named by type, holding objectId.
     */
    private static void doPublishImplicitStoryById(String action, String type, String objectId, String objectUrl) {
        Logger.d("posting implicit");

        Bundle params = new Bundle();
        GraphRequest.Callback requestCallback = new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse response) {
                // The outcome is only logged: an error goes to the debug log and, wrapped in a
                // RuntimeException, to AnalyticsHelper.logCrashlyticsException; nothing is retried
                // or reported back to the caller.
                FacebookRequestError error = response.getError();
                if (error != null) {
                    Logger.d("FacebookRequest error: " + error.getErrorCode() + " " + error.getErrorMessage());
                    AnalyticsHelper.logCrashlyticsException(new RuntimeException("FacebookRequest error: " + error.getErrorCode() + " " + error.getErrorMessage()));
                } else {
                    Logger.d("posted!");
                }
            }
        };
        params.putString(type, objectId);

        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/solitairelive:" + action, params, HttpMethod.POST, requestCallback);
        request.executeAsync();
    }

    private static boolean doPublishImplicitStoryOrAskPermissions(Activity act, final String action, final String type, final String objectId, final String objectUrl, final Runnable cb) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Returns true whenever a current access token exists, whether the story was posted or
        // only a permission request was started; false means nothing was done and cb was not run.
        boolean implicit = (token != null);
        if (implicit) {
            if (token.getPermissions().contains("publish_actions")) {
                doPublishImplicitStoryById(action, type, objectId, objectUrl);
                if (cb != null) {
                    // Runs right after the request is queued, before its response arrives.
                    cb.run();
                }
            } else {
                // Registered before the permission request is launched, so the handler is in place
                // when the result comes back. It posts only if Utils.isSubsetOf finds
                // PERMISSION_PUBLISH within the granted permissions, and it runs cb either way.
                FacebookHelper.registerPermissionsHandler(new Runnable() {
                    @Override
                    public void run() {
                        AccessToken ta = AccessToken.getCurrentAccessToken();

                        Logger.d("after permissions request we have " + ta.getPermissions() + " declined " + ta.getDeclinedPermissions());
                        boolean canPublish = Utils.isSubsetOf(FacebookHelper.PERMISSION_PUBLISH, ta.getPermissions());
                        if (canPublish) {
                            doPublishImplicitStoryById(action, type, objectId, objectUrl);
                        }
                        if (cb != null) {
                            cb.run();
                        }
                    }
                });
                // The publish permissions are copied into a fresh set before being handed to the
                // request.
                Set<String> perms = new HashSet<String>();
                perms.addAll(FacebookHelper.PERMISSION_PUBLISH);

                FacebookHelper.performPermissionsRequest(act, perms);
            }

        }
        return implicit;


    }

}
