package com.facebook;

import org.json.JSONObject;

/** Stand-in for a Graph API response: the object answered, or the error when there is none. */
public class GraphResponse {
    private final JSONObject object;
    private final String error;

    GraphResponse(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }

    @Override
    public String toString() { return "{Response: " + (object != null ? object : "error: " + error) + "}"; }
}
