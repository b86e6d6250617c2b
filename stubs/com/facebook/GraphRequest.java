/* Stand-in for the Facebook SDK's GraphRequest (com.facebook), written from this app's callers: no network; executeAsync keeps
   the request and answers on the main looper from the local account: /me id and name; invitable_friends from the account's
   friends in the data file stubs/facebook/friends.json ([{"id", "name"}]); an app request (POST apprequests) to friends
   of the account; other edges empty, other POSTs a new id. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public static final int ERROR_NO_ACCESS_TOKEN = 190;
    public static final int ERROR_UNSUPPORTED = 100;

    /** The local account's friends: a JSON array of {"id", "name"}, read from the working directory (the project's). */
    private static final String FRIENDS_FILE = "stubs/facebook/friends.json";

    private static final List<GraphRequest> sExecutedRequests = new ArrayList<GraphRequest>();
    private static int sNextObjectId = 1;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private Bundle parameters;
    private Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public String getGraphPath() {
        return graphPath;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    /** Keeps the request and answers it through its callback on the main looper. */
    public void executeAsync() {
        synchronized (sExecutedRequests) {
            sExecutedRequests.add(this);
        }
        // No network is used here: the answer is built locally and posted to the main looper,
        // whereas the SDK's executeAsync sends an HTTP request and returns a task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = answer();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    /** The requests executeAsync was given, oldest first. */
    public static List<GraphRequest> getExecutedRequests() {
        synchronized (sExecutedRequests) {
            return new ArrayList<GraphRequest>(sExecutedRequests);
        }
    }

    public static void clearExecutedRequests() {
        synchronized (sExecutedRequests) {
            sExecutedRequests.clear();
        }
    }

    private GraphResponse answer() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError(ERROR_NO_ACCESS_TOKEN,
                    "An active access token must be used to query information about the current user."));
        }
        String path = graphPath == null ? "" : graphPath.trim();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        // For example "/me/invitable_friends/" trims to node "me" and edge "invitable_friends"; a
        // node other than "me" or the token's user id gets error 100 here instead of a Graph API
        // lookup.
        int slash = path.indexOf('/');
        String node = slash < 0 ? path : path.substring(0, slash);
        String edge = slash < 0 ? null : path.substring(slash + 1);
        String userId = accessToken.getUserId();
        boolean self = "me".equals(node) || (userId != null && userId.equals(node));
        if (!self) {
            return new GraphResponse(null, new FacebookRequestError(ERROR_UNSUPPORTED,
                    "Unsupported " + httpMethod + " request: the local account only knows 'me' (" + graphPath + ")"));
        }
        try {
            JSONObject json = new JSONObject();
            if (httpMethod == HttpMethod.POST && "apprequests".equals(edge)) {
                return appRequest();
            } else if (httpMethod == HttpMethod.POST) {
                json.put("id", userId + "_" + nextObjectId());
            } else if (httpMethod == HttpMethod.DELETE) {
                json.put("success", true);
            } else if ("invitable_friends".equals(edge)) {
                JSONArray friends = friends();
                for (int i = 0; i < friends.length(); i++) {
                    JSONObject friend = friends.getJSONObject(i);
                    friend.put("picture", new JSONObject().put("data", new JSONObject()
                            .put("url", "https://graph.facebook.com/" + friend.getString("id") + "/picture")));
                }
                json.put("data", friends);
            } else if (edge == null) {
                // The /me answer here has only the id and, when the current Profile matches it,
                // the name.
                json.put("id", userId);
                Profile profile = Profile.getCurrentProfile();
                if (profile != null && userId != null && userId.equals(profile.getId()) && profile.getName() != null) {
                    json.put("name", profile.getName());
                }
            } else {
                json.put("data", new JSONArray());
            }
            return new GraphResponse(json, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(ERROR_UNSUPPORTED, e.getMessage()));
        }
    }

    /** An app request goes to the friends of the local account it names in "to" (ids, comma separated). */
    private GraphResponse appRequest() throws JSONException {
        JSONArray friends = friends();
        JSONArray to = new JSONArray();
        // Ids in "to" that are not in the friends file are dropped, so "12, 99" with only 12
        // listed sends to ["12"]; if none are found, the answer is error 100.
        for (String id : parameters.getString("to", "").split(",")) {
            for (int i = 0; i < friends.length(); i++) {
                if (friends.getJSONObject(i).getString("id").equals(id.trim())) {
                    to.put(id.trim());
                }
            }
        }
        if (to.length() == 0) {
            return new GraphResponse(null, new FacebookRequestError(ERROR_UNSUPPORTED,
                    "An app request needs friends of the user in 'to' (" + parameters.getString("to") + ")"));
        }
        return new GraphResponse(new JSONObject().put("request", String.valueOf(nextObjectId())).put("to", to), null);
    }

    private static synchronized int nextObjectId() {
        return sNextObjectId++;
    }

    private static JSONArray friends() throws JSONException {
        try {
            // The file is read again on each call, relative to the working directory; an
            // unreadable file becomes a JSONException and so an error response.
            return new JSONArray(new String(Files.readAllBytes(Paths.get(FRIENDS_FILE)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new JSONException("The local account's friends can't be read: " + e);
        }
    }
}
