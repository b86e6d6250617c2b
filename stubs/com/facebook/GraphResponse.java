/* Stand-in for the Facebook SDK's GraphResponse (com.facebook), written from this app's callers: the local answer
   to a GraphRequest (its JSON object, or an error). */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    public GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? error.toString() : String.valueOf(jsonObject)) + "}";
    }
}
