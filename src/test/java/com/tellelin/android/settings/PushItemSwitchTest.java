package com.tellelin.android.settings;

import static com.tellelin.android.R.string.*;
import static org.junit.Assert.*;

import com.tellelin.android.push.PushTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PushItemSwitchTest extends PushTestBase {

    @Test
    public void itemSwitchUpdatesBackend() throws Exception {
        device5("camera_up", "camera_up");
        PushSettingsFragment fragment = open();
        loaded();

        // success: no topic left, local settings stored (none on: id -1)
        click(fragment, pref_push_cameras_status_key);
        waitFor(() -> prefs.getDeviceId() == -1);
        assertEquals(0, backend.devices.get(5L).getJSONArray("topics").length());

        // failure (no device -1): the switch flips back and a toast says so
        assertTrue(click(fragment, pref_push_cameras_status_key));
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertFalse(sw(fragment, pref_push_cameras_status_key).isChecked());
        assertEquals(app.getString(settings_update_failed_msg), ShadowToast.getTextOfLatestToast());

        // no network: the switch keeps its state and the alert shows
        setOnline(false);
        assertFalse(click(fragment, pref_push_aid_detection_key));
        assertNoNetworkAlert();
    }
}
