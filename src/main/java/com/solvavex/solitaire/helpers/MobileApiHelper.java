/*
 * Builds URLs and common client parameters for calls to the game API. createBaseUrl joins the
 * configured base URL with an action and, when the QA device feature is enabled, appends a debug
 * parameter. POST requests carry the common parameters in the query string through
 * appendBaseGetParamsToUrl and getBaseGetParamsList, while GET requests carry none.
 * putBasePostParams writes a similar set into a map; both sets include platform id, version name
 * and code, a seconds timestamp, the session id and the web API key.
 */
package com.solvavex.solitaire.helpers;

import android.content.Context;

import com.solvavex.android.util.Utils;
import com.solvavex.build.ApiKeys;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.build.ReleaseConfig;
import com.solvavex.build.UrlConfig;
import com.solvavex.solitaire.models.User;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.PlatformUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class MobileApiHelper {

    private static final String BASE_URL = UrlConfig.GAME_API_VX.get();

    public static String createBaseUrl(String action) {
        // Plain concatenation with no separator added, so a base ending in "/" joined with
        // "scores" gives ".../scores".
        String baseUrl = String.format(Locale.US, "%s%s", BASE_URL, action);
        if (Config.enabled(FeatureDef.FT_QA_DEVICE)) {
            // Chooses "?" or "&" depending on whether the action already brought a query string.
            if (!baseUrl.contains("?")) {
                baseUrl += "?";
            } else {
                baseUrl += "&";
            }
            baseUrl = String.format(Locale.US, "%sdebug=YOUR_DEBUG_KEY", baseUrl);

        }
        return baseUrl;
    }

    public static WebRequest createBaseRequestPost(Context context, String action, User user) {
        String url = createBaseUrl(action);
        return new WebRequest(null, appendBaseGetParamsToUrl(context, url, user), WebRequest.Method.POST);
    }

    public static WebRequest createBaseRequestGet(Context context, String action) {
        return new WebRequest(null, createBaseUrl(action), WebRequest.Method.GET);
    }

    private static String appendBaseGetParamsToUrl(Context context, String url, User user) {
        if (!url.contains("?")) {
            url += "?";
        } else {
            url += "&";
        }
        // Pairs are URL-encoded as UTF-8 and joined with "&", as in
        // "fbID=0&client_identifier=...".
        String baseGetParams = URLEncodedUtils.format(getBaseGetParamsList(context, user), "utf-8");
        return url + baseGetParams;
    }

    public static List<NameValuePair> getBaseGetParamsList(Context context, User user) {

        List<NameValuePair> listParams = new LinkedList<NameValuePair>();
        // Stays 0 when the Facebook id is missing or not numeric; Long.parseLong throws
        // NumberFormatException for null as well.
        Long fbId = 0L;
        // A non-numeric user id throws before the Facebook id is parsed, so fbID is then sent as 0
        // even if valid; userIDWeb is sent only for a numeric, non-null user id.
        try {
            if (user.getUserId() != null) {
                final Long userIdWeb = Long.parseLong(user.getUserId());
                listParams.add(new BasicNameValuePair("userIDWeb", String.valueOf(userIdWeb)));
            }

            fbId = Long.parseLong(user.getFacebookId());
        } catch (NumberFormatException ignored) {
        }
        listParams.add(new BasicNameValuePair("fbID", String.valueOf(fbId)));
        final String clientID = ReleaseConfig.getPlatform();
        listParams.add(new BasicNameValuePair("client_identifier", clientID));
        final String clientVersion = Utils.getAppVersionName(context);
        listParams.add(new BasicNameValuePair("client_version", clientVersion));
        // Seconds since the epoch, narrowed to int.
        final Integer clientTs = (int) (System.currentTimeMillis() / 1000);
        listParams.add(new BasicNameValuePair("client_timestamp", String.valueOf(clientTs)));
        final String clientSessionId = user.getSessionId();
        listParams.add(new BasicNameValuePair("client_session", clientSessionId));
        listParams.add(new BasicNameValuePair("apikey", ApiKeys.getWebKey()));
        listParams.add(new BasicNameValuePair("client_version_code", String.valueOf(PlatformUtils.getApplicationVersionCode(context))));

        return listParams;
    }

    /**
     * Unlike the query-string list, no fbID is written, and userID is added only for
     * Facebook-connected users whose id parses as a number; the timestamp and version code are
     * stored as numbers, not strings.
     */
    public static void putBasePostParams(Context context, HashMap<String, Object> params, User user) {
        if (user.isFacebookConnected()) {
            try {
                final Long userIdWeb = Long.parseLong(user.getUserId());
                params.put("userID", userIdWeb);
            } catch (NumberFormatException ignored) {
            }

        }

        final String clientID = ReleaseConfig.getPlatform();
        params.put("client_identifier", clientID);

        final String clientVersion = Utils.getAppVersionName(context);
        params.put("client_version", clientVersion);

        final Integer clientTs = (int) (System.currentTimeMillis() / 1000);
        params.put("client_timestamp", clientTs);

        final String clientSessionId = user.getSessionId();
        params.put("client_session", clientSessionId);

        params.put("apikey", ApiKeys.getWebKey());

        params.put("client_version_code", PlatformUtils.getApplicationVersionCode(context));
    }
}
