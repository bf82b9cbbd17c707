/*
 * Tests how the push settings screen chooses switch states from the user's roles, the network, and
 * the backend's copy of device 5. A final step shows that the backend's topics are still stored
 * locally when the screen is destroyed before its request runs.
 */
package com.tellelin.android.settings;

import static com.tellelin.android.R.string.*;
import static org.junit.Assert.*;

import android.app.ProgressDialog;

import com.tellelin.android.data.PushSettingsDTO;
import com.tellelin.android.push.PushTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.SignIn;

public class PushSettingsScreenTest extends PushTestBase {

    @Test
    public void switchesFollowRolesAndBackend() throws Exception {
        // no push role: checked switches stay usable, the others not
        backend.addUser("admin", "pw", 1, "global_administrator");
        SignIn.signIn(app, backend, "admin", "pw");
        // Locally camera_up, on the backend generic_aid.
        device5("camera_up", "generic_aid");
        setOnline(false);
        PushSettingsFragment fragment = open();
        // Without a push role only already-checked switches stay enabled, and offline the
        // no-network alert appears.
        assertTrue(sw(fragment, pref_push_enabled_key).isEnabled() && sw(fragment, pref_push_cameras_status_key).isEnabled());
        assertFalse(sw(fragment, pref_push_aid_detection_key).isEnabled());
        assertNoNetworkAlert();

        // online: loads the device's settings and corrects the local ones
        setOnline(true);
        fragment = open();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        loaded();
        // The backend's topics win: the aid switch turns on, camera status turns off, and the
        // local settings are rewritten to match.
        assertTrue(sw(fragment, pref_push_aid_detection_key).isChecked());
        assertFalse(sw(fragment, pref_push_cameras_status_key).isChecked());
        assertEquals(new PushSettingsDTO(Arrays.asList("generic_aid")), prefs.getLocalPushSettings(app));

        // the screen is left before the settings arrive
        device5("generic_aid", "camera_up");
        List<Runnable> requests = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the whole activity lifecycle ends before
        // any request executes.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        Robolectric.buildActivity(SettingsActivity.class).setup().pause().stop().destroy();
        requests.forEach(Runnable::run);
        // Running the requests afterwards still replaces the local generic_aid with the backend's
        // camera_up.
        waitFor(() -> prefs.getLocalPushSettings(app).isCameraConnectionStatus());
    }
}
