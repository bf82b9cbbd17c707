package com.tellelin.android.network.rest.parsers;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's error bodies ({"code": ..., "message": ...}).
 */
public class ErrorParsers {

    private static final String TAG = ErrorParsers.class.getSimpleName();

    /**
     * Logs the server's message. A missing or unreadable body is logged as such.
     */
    public static void parseError(String jsonData) {
        if (jsonData == null) {
            Log.e(TAG, "No error data");
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonData);
            Log.e(TAG, "Server error " + json.optInt("code") + " : " + json.optString("message"));
        } catch (JSONException e) {
            Log.e(TAG, "Unreadable error data : " + jsonData);
        }
    }
}
