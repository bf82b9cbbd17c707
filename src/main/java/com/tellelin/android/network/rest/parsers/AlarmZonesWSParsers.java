/*
 * Turns the backend's JSON for alarm-zone sites and zones into transfer objects. parseZone is
 * shared by the list parser and the single-zone parser. A missing required field throws
 * JSONException, which each public parser logs and turns into null.
 */
package com.tellelin.android.network.rest.parsers;

import android.util.Log;

import com.tellelin.android.data.AlarmZoneTO;
import com.tellelin.android.data.AlarmZonesSiteTO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sites and alarm zones from JSON. Each parser returns null when the response cannot be read.
 */
public class AlarmZonesWSParsers {

    private static final String TAG = AlarmZonesWSParsers.class.getSimpleName();

    public static List<AlarmZonesSiteTO> parseGetSitesResponse(String response) {
        try {
            // A body that is not a JSON array, such as an object, fails here and yields null; an
            // empty array gives an empty list.
            JSONArray array = new JSONArray(response);
            List<AlarmZonesSiteTO> sites = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                AlarmZonesSiteTO site = new AlarmZonesSiteTO();
                // siteId is required, so one site without it makes the whole list null; a missing
                // name becomes the empty string.
                site.setSiteId(json.getLong("siteId"));
                site.setName(json.optString("name"));
                sites.add(site);
            }
            return sites;
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse the sites : " + e.getMessage(), e);
        }
        return null;
    }

    public static List<AlarmZoneTO> parseGetZonesResponse(String response) {
        try {
            JSONArray array = new JSONArray(response);
            List<AlarmZoneTO> zones = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // As with sites, one unreadable zone discards the whole list rather than being
                // skipped.
                zones.add(parseZone(array.getJSONObject(i)));
            }
            return zones;
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse the alarm zones : " + e.getMessage(), e);
        }
        return null;
    }

    public static AlarmZoneTO parseAlarmZoneResponse(String response) {
        try {
            return parseZone(new JSONObject(response));
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse the alarm zone : " + e.getMessage(), e);
        }
        return null;
    }

    private static AlarmZoneTO parseZone(JSONObject json) throws JSONException {
        AlarmZoneTO zone = new AlarmZoneTO();
        // zoneId and state are required and throw when absent; a missing siteId becomes 0 and a
        // missing name the empty string.
        zone.setZoneId(json.getLong("zoneId"));
        zone.setSiteId(json.optLong("siteId"));
        zone.setName(json.optString("name"));
        zone.setState(json.getString("state"));
        return zone;
    }
}
