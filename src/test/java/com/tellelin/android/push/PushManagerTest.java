/*
 * Tests PushManager and PreferencesManager against the BackendServer prepared by PushTestBase. It
 * covers how local push settings are stored together with a device id, and how
 * restoreDefaultSettings clears them and deletes the device on the backend. It also checks the
 * static role checks and how restoreOtherSettings resets the direct access type.
 */
package com.tellelin.android.push;

import static com.tellelin.android.csts.Csts.VP_ROLE.*;
import static com.tellelin.android.R.string.*;
import static com.tellelin.android.push.PushManager.*;
import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import com.tellelin.android.data.PushSettingsDTO;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

public class PushManagerTest extends PushTestBase {

    @Test
    public void localSettingsRolesAndOtherSettings() throws Exception {
        // The singleton reports device id 0 before anything is stored.
        PushManager pm = PushManager.getInstance(app);
        assertEquals(0, pm.getDeviceId());
        // differing settings are stored with the id, equal ones are not
        PushSettingsDTO camera = new PushSettingsDTO(Arrays.asList("camera_up"));
        pm.updateLocalPushSettings(camera, 7, null);
        pm.updateLocalPushSettings(new PushSettingsDTO(Arrays.asList("camera_down")), 9, null);
        // After both calls the id is 7 and the settings camera_up, so the second call
        // (camera_down, id 9) left the stored values unchanged.
        assertEquals(7, pm.getDeviceId());
        assertEquals(camera, pm.getLocalDeviceSettings());
        // only the two item keys are sent
        pm.updateDeviceSettings(app.getString(pref_push_enabled_key), false, null);
        assertEquals(camera, pm.getLocalDeviceSettings());

        // restoring unregisters the enabled device
        backend.devices.put(7L, new JSONObject());
        // Device 7 is seeded first because BackendServer answers 404 when deleting an unknown
        // device; the deletion finishes asynchronously, hence the waitFor.
        pm.restoreDefaultSettings();
        assertEquals(-1, pm.getDeviceId());
        assertEquals(new PushSettingsDTO(), pm.getLocalDeviceSettings());
        assertFalse(pm.isPushEnabled());
        waitFor(backend.devices::isEmpty);

        var roles = Arrays.asList(ROLE_VIEWER);
        // The viewer role passes all three checks; the global administrator role and a null role
        // list pass none.
        assertTrue(isAllowedForPush(roles) && isAllowedForAidDetectionPush(roles) && isAllowedForCameraStatusPush(roles));
        roles = Arrays.asList(ROLE_GLOBAL_ADMINISTRATOR);
        assertFalse(isAllowedForPush(null) || isAllowedForPush(roles) || isAllowedForAidDetectionPush(roles) || isAllowedForCameraStatusPush(roles));

        String rtsp = app.getString(default_pref_connection_type);
        assertEquals(rtsp, prefs.getDirectAccessType());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(pref_directaccess_key), "rtsp_over_http").apply();
        assertEquals("rtsp_over_http", prefs.getDirectAccessType());
        // Resets the value written directly into the default shared preferences back to the
        // resource default.
        prefs.restoreOtherSettings();
        assertEquals(rtsp, prefs.getDirectAccessType());
    }
}
