/*
 * Converts the backend's mobile device JSON to MobileDeviceTO and back. Parsing requires only
 * deviceId. Writing emits deviceId, topics and, when it is not null, the token.
 */
package com.tellelin.android.network.rest.parsers;

import android.util.Log;

import com.tellelin.android.data.MobileDeviceTO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * MobileDeviceTO to and from JSON ({deviceId, token, topics}).
 */
public class PushWSParsers {

    private static final String TAG = PushWSParsers.class.getSimpleName();

    /**
     * Returns null when the response is no device.
     */
    public static MobileDeviceTO parseMobileDeviceResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            MobileDeviceTO mobileDeviceTO = new MobileDeviceTO();
            mobileDeviceTO.setDeviceId(json.getLong("deviceId"));
            // A missing token becomes null rather than an empty string.
            mobileDeviceTO.setToken(json.optString("token", null));
            Set<String> topics = new HashSet<>();
            JSONArray array = json.optJSONArray("topics");
            // An absent topics array leaves an empty set; duplicates collapse, so ["a","a"] gives
            // {"a"}.
            for (int i = 0; array != null && i < array.length(); i++) {
                topics.add(array.getString(i));
            }
            mobileDeviceTO.setTopics(topics);
            return mobileDeviceTO;
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse the mobile device : " + e.getMessage(), e);
        }
        return null;
    }

    public static String toJSON(MobileDeviceTO mobileDeviceTO) {
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId", mobileDeviceTO.getDeviceId());
            // org.json removes a key put with a null value, so a null token leaves the field out
            // of the body.
            json.put("token", mobileDeviceTO.getToken());
            json.put("topics", new JSONArray(mobileDeviceTO.getTopics()));
            return json.toString();
        } catch (JSONException e) {
            // Only thrown for non-finite numbers
            throw new IllegalStateException(e);
        }
    }
}
