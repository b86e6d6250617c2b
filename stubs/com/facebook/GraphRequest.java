/* Stand-in for the Facebook SDK's GraphRequest (com.facebook), written from this app's callers: no network; executeAsync keeps
   the request and answers on the main looper from the local account (/me id and name, edges empty, POST a new id). */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public static final int ERROR_NO_ACCESS_TOKEN = 190;
    public static final int ERROR_UNSUPPORTED = 100;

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

    public AccessToken getAccessToken() {
        return accessToken;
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

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Keeps the request and answers it through its callback on the main looper. */
    public void executeAsync() {
        synchronized (sExecutedRequests) {
            sExecutedRequests.add(this);
        }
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
            return new GraphResponse(this, null, new FacebookRequestError(ERROR_NO_ACCESS_TOKEN,
                    "An active access token must be used to query information about the current user."));
        }
        String path = graphPath == null ? "" : graphPath.trim();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        int slash = path.indexOf('/');
        String node = slash < 0 ? path : path.substring(0, slash);
        String edge = slash < 0 ? null : path.substring(slash + 1);
        String userId = accessToken.getUserId();
        boolean self = "me".equals(node) || (userId != null && userId.equals(node));
        if (!self) {
            return new GraphResponse(this, null, new FacebookRequestError(ERROR_UNSUPPORTED,
                    "Unsupported " + httpMethod + " request: the local account only knows 'me' (" + graphPath + ")"));
        }
        try {
            JSONObject json = new JSONObject();
            if (httpMethod == HttpMethod.POST) {
                int next;
                synchronized (GraphRequest.class) {
                    next = sNextObjectId++;
                }
                json.put("id", userId + "_" + next);
            } else if (httpMethod == HttpMethod.DELETE) {
                json.put("success", true);
            } else if (edge == null) {
                json.put("id", userId);
                Profile profile = Profile.getCurrentProfile();
                if (profile != null && userId != null && userId.equals(profile.getId()) && profile.getName() != null) {
                    json.put("name", profile.getName());
                }
            } else {
                json.put("data", new JSONArray());
            }
            return new GraphResponse(this, json, null);
        } catch (JSONException e) {
            return new GraphResponse(this, null, new FacebookRequestError(ERROR_UNSUPPORTED, e.getMessage()));
        }
    }

    @Override
    public String toString() {
        return "{Request: " + httpMethod + " " + graphPath + " " + parameters + "}";
    }
}
