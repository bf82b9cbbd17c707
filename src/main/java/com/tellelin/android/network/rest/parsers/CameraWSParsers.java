/*
 * Turns the backend's camera list JSON into CameraTO objects, each with an optional PlayBackUrlTO.
 * Optional fields fall back to false, 0 or null, with the string helper mapping null and absent
 * text fields to null. Only a missing cameraId or an enum name with no matching constant throws.
 * The list parser then returns null for the whole list.
 */
package com.tellelin.android.network.rest.parsers;

import android.util.Log;

import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.PlayBackUrlTO;
import com.tellelin.android.data.enums.CameraURLType;
import com.tellelin.android.data.enums.StreamSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Cameras from JSON. Returns null when the response cannot be read.
 */
public class CameraWSParsers {

    private static final String TAG = CameraWSParsers.class.getSimpleName();

    public static List<CameraTO> parseGetCameraListResponse(String response) {
        try {
            JSONArray array = new JSONArray(response);
            List<CameraTO> cameras = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                cameras.add(parseCamera(array.getJSONObject(i)));
            }
            return cameras;
        } catch (IllegalArgumentException | JSONException e) {
            Log.e(TAG, "Could not parse the camera list : " + e.getMessage(), e);
        }
        return null;
    }

    private static CameraTO parseCamera(JSONObject json) throws JSONException {
        CameraTO camera = new CameraTO();
        camera.setCameraId(json.getLong("cameraId"));
        camera.setOrganizationId(json.optLong("organizationId"));
        camera.setCameraName(string(json, "cameraName"));
        camera.setCameraLocation(string(json, "cameraLocation"));
        camera.setComment(string(json, "comment"));
        camera.setMetadata(string(json, "metadata"));
        camera.setResolution(string(json, "resolution"));
        // Absent flags read as false and an absent rotation as 0.
        camera.setRecordingOnLiveView(json.optBoolean("recordingOnLiveView"));
        camera.setAudioEnabled(json.optBoolean("audioEnabled"));
        camera.setPtzEnabled(json.optBoolean("ptzEnabled"));
        camera.setOutputEnabled(json.optBoolean("outputEnabled"));
        camera.setRotation(json.optInt("rotation"));
        // Without a playBackUrl object the camera's play-back URL is left unset.
        JSONObject url = json.optJSONObject("playBackUrl");
        if (url != null) {
            PlayBackUrlTO playBackUrl = new PlayBackUrlTO();
            playBackUrl.setUrl(string(url, "url"));
            String urlType = string(url, "urlType");
            // valueOf needs the exact, case-sensitive constant name; a null or missing urlType
            // stays null instead of throwing.
            playBackUrl.setUrlType(urlType == null ? null : CameraURLType.valueOf(urlType));
            String streamSource = string(url, "streamSource");
            playBackUrl.setStreamSource(streamSource == null ? null : StreamSource.valueOf(streamSource));
            playBackUrl.setLan(url.optBoolean("lan"));
            playBackUrl.setSeekable(url.optBoolean("seekable"));
            camera.setPlayBackUrl(playBackUrl);
        }
        return camera;
    }

    /**
     * Null for a missing or null field, where optString would give "" or "null".
     */
    private static String string(JSONObject json, String name) {
        // Example: {"comment": null} and {} both give null, while {"comment": 5} gives "5".
        return json.isNull(name) ? null : json.optString(name);
    }
}
