package com.tellelin.android.settings;

import static com.tellelin.android.R.string.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.tellelin.android.push.PushTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.SignIn;

public class PushRegistrationTest extends PushTestBase {

    @Test
    public void mainSwitchRegistersAndUnregisters() throws Exception {
        PushSettingsFragment fragment = open();
        Activity activity = fragment.getActivity();
        loaded();
        // no device yet: nothing fetched, no error
        assertEquals(0, ShadowToast.shownToastCount());

        // refused: the main switch goes back off, and push is stored off
        backend.tokens.clear();
        click(fragment, pref_push_enabled_key);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertFalse(sw(fragment, pref_push_enabled_key).isChecked() || prefs.isPushEnabled());
        SignIn.signIn(app, backend, "operator", "secret");

        // on: a new device (id 0) with the push token and the operator's topics
        click(fragment, pref_push_enabled_key);
        waitFor(() -> prefs.getDeviceId() > 0);
        JSONObject device = backend.devices.get(prefs.getDeviceId());
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), device.getString("token"));
        assertEquals(5, device.getJSONArray("topics").length());
        assertTrue(prefs.isPushEnabled() && prefs.getLocalPushSettings(app).isAidDetections());
        assertTrue(sw(fragment, pref_push_cameras_status_key).isChecked() && sw(fragment, pref_push_aid_detection_key).isChecked());

        // off: the device is unregistered and the local settings reset
        click(fragment, pref_push_enabled_key);
        waitFor(() -> prefs.getDeviceId() == -1);
        assertTrue(backend.devices.isEmpty());
        assertFalse(sw(fragment, pref_push_cameras_status_key).isChecked() || sw(fragment, pref_push_aid_detection_key).isChecked());

        // unregistering fails: local settings restored, screen restarted
        click(fragment, pref_push_enabled_key);
        waitFor(() -> prefs.getDeviceId() > 0);
        backend.devices.clear();
        click(fragment, pref_push_enabled_key);
        waitFor(activity::isFinishing);
        assertTrue(prefs.isPushEnabled());
        assertEquals(app.getString(unregister_for_pn_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getIntent().filterEquals(shadowOf(activity).getNextStartedActivity()));
    }
}
