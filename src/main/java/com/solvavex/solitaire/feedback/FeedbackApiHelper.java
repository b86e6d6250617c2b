/*
 * Builds and sends a user feedback report to the mobile API. getData fills a FeedbackData with the
 * user's ids, message, email and device details. getFeedbackDataRequest serializes that object to
 * JSON inside a POST request. makeFeedbackRequest sends it asynchronously and reports progress on
 * GlobalEventBus as RequestPending events. It also uses FeedbackFragment's saved-draft
 * preferences: they are cleared when the send succeeds and refilled with the unsent text when it
 * fails.
 */
package com.solvavex.solitaire.feedback;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.gson.GsonBuilder;
import com.solvavex.android.util.GlobalEventBus;
import com.solvavex.android.util.IDManager;
import com.solvavex.android.util.Utils;
import com.solvavex.solitaire.game.events.RequestPending;
import com.solvavex.solitaire.helpers.MobileApiHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.User;

import java.util.HashMap;
import java.util.Locale;

import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.PlatformUtils;

import org.json.JSONObject;

public class FeedbackApiHelper {

    /**
     * Name passed to createBaseRequestPost to build the feedback POST request.
     */
    public static final String  MobileFeedback = "MobileFeedback";

    public FeedbackApiHelper(Context context) {
    }

    public static FeedbackData getData(User user, Context context, String userMessage, String userEmail) {

        FeedbackData feedbackData = new FeedbackData();

        // A user without a Facebook id is sent as "0" rather than null.
        feedbackData.facebookId = user.getFacebookId() != null ? user.getFacebookId() : "0";
        feedbackData.sessionId = user.getSessionId();
        feedbackData.userId = user.getUserId();

        String appVersion = Utils.getAppVersionName(context);
        // A missing version name is sent as an empty string, so the field is never null.
        if (appVersion == null) {
            appVersion = "";
        }

        feedbackData.appVersion = appVersion;
        IDManager idManager = new IDManager(context);

        feedbackData.deviceId = idManager.getUniqueDeviceID(IDManager.Strategy.FALLBACK);
        feedbackData.appPackageName = context.getPackageName();
        int height = Utils.getPortraitHeightPixels(context);
        int width = Utils.getPortraitWidthPixels(context);
        // Height comes first, so a portrait screen 1920 pixels high and 1080 wide gives
        // "1920x1080".
        feedbackData.screenResolution = Integer.toString(height) + "x" + Integer.toString(width);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int densityDpi = dm.densityDpi;
        feedbackData.screenDensity = Integer.toString(densityDpi);
        feedbackData.payingStatus = MagicHelper.getStatus(context).toString();
        feedbackData.deviceLanguage = Locale.getDefault().getLanguage();
        feedbackData.userEmail = userEmail;
        feedbackData.messageContent = userMessage;

        PlatformUtils.PlatformInfo platformInfo = PlatformUtils.getPlatformInfo(context);
        feedbackData.androidId = platformInfo.getAndroidId();

        // Root status is sent as the text "yes" or "no" rather than a boolean.
        if (platformInfo.isRooted()) {
            feedbackData.isRooted = "yes";
        }
        else {
            feedbackData.isRooted = "no";

        }

        feedbackData.phoneModel = platformInfo.getPhoneModel();
        feedbackData.phoneBrand = platformInfo.getPhoneBrand();
        feedbackData.product = platformInfo.getProduct();
        feedbackData.device = platformInfo.getDevice();
        feedbackData.androidVersion = platformInfo.getAndroidVersion();
        feedbackData.maxMemory = platformInfo.getMaxMemory();
        feedbackData.networkType = platformInfo.getNetworkMode();

        return feedbackData;
    }

    public static WebRequest getFeedbackDataRequest(Context context, FeedbackData feedbackData) {
        // The User here is built fresh from the context and is independent of the one passed to
        // getData.
        User user = new User(context);
        WebRequest request = MobileApiHelper.createBaseRequestPost(context, MobileFeedback, user);

        HashMap<String, Object> params = new HashMap<String, Object>();
        // The whole FeedbackData goes out as one JSON string under the single "data" parameter; a
        // default Gson leaves null fields out of it.
        String jsonFeedbackData = new GsonBuilder().create().toJson(feedbackData, FeedbackData.class);
        params.put("data", jsonFeedbackData);

        request.setParams(params);
        Logger.d(" feedback request is " + request);
        Logger.d("feedback request params are " + params.toString());

        return request;
    }

    public static void makeFeedbackRequest(final Context context, final FeedbackData feedbackData) {

        Logger.d("breakpoint here");

        WebRequest request = getFeedbackDataRequest(context, feedbackData);

        Logger.d("feedback request url " + request.getUrl());

        // Posted before the async call so subscribers can show a loading state while the request
        // is in flight; the completion events below carry an extra flag that differs between
        // success and failure.
        GlobalEventBus.get().post(new RequestPending(context,false));
        request.makeRequestAsync(new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                // On success the saved draft is cleared, so the next feedback screen opens empty.
                FeedbackFragment.saveUserEmail(context, "");
                FeedbackFragment.saveUserMessage(context, "");
                GlobalEventBus.get().post(new RequestPending(context,true, true));
                Logger.d("feedback request successful and the response" + response.getJSON());

                if (response.getJSON() instanceof JSONObject) {

                }
            }


            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                try {
                    Logger.d("feedback request failed");
                    // On failure the unsent email and message are saved back, so the fragment can
                    // prefill them on its next open.
                    FeedbackFragment.saveUserEmail(context, feedbackData.userEmail);
                    FeedbackFragment.saveUserMessage(context, feedbackData.messageContent);
                    GlobalEventBus.get().post(new RequestPending(context,true, false));
                }
                catch(NullPointerException e) {
                    Logger.d(e.getMessage());
                }
            }
        });
    }

}
