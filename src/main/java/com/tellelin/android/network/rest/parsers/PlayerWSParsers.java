/*
 * Reads the player web services' answers about recording state and realtime attendance into
 * transfer objects. Each parser logs and returns null when a required field is missing or the body
 * is not a JSON object.
 */
package com.tellelin.android.network.rest.parsers;

import android.util.Log;

import com.tellelin.android.data.AttendanceInfo;
import com.tellelin.android.data.RecordingTO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsers of the player's web-service answers. Each returns null when the JSON is not readable.
 */
public class PlayerWSParsers {

    private static final String TAG = PlayerWSParsers.class.getSimpleName();

    public static RecordingTO parseRecordingResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // recording is required; a missing recordId becomes 0.
            return new RecordingTO(json.getBoolean("recording"), json.optLong("recordId"));
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse the recording", e);
            return null;
        }
    }

    public static AttendanceInfo parseAttendanceInfoResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            AttendanceInfo info = new AttendanceInfo();
            // locationId, count and capacity are all required; any one missing gives null rather
            // than a partly filled object.
            info.setLocationId(json.getLong("locationId"));
            info.setCount(json.getInt("count"));
            info.setCapacity(json.getInt("capacity"));
            return info;
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse the attendance info", e);
            return null;
        }
    }
}
