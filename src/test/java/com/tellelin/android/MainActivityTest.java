/*
 * Drives MainActivity against a BackendServer that is started and signed into before each test,
 * with the activity built only after sign-in; tearDown stops the backend. waitFor is the polling
 * helper that NoUserStartTest also uses: it alternates short sleeps with idling the main looper,
 * so that results delivered from background threads reach the UI. The tests cover three paths: the
 * camera list opening the player with the picked camera, the settings menu choosing a connection
 * type, and the alarm-zone menu walking through the site and zone dialogs to arm a zone on the
 * backend.
 */
package com.tellelin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.tellelin.android.data.LiveStreamCameraTO;
import com.tellelin.android.player.PlayerActivity;
import com.tellelin.android.settings.PreferencesManager;
import com.tellelin.android.settings.PushSettingsFragment;
import com.tellelin.android.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stub.BackendServer;
import stub.SignIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendServer backend;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer("rtsp://127.0.0.1/live");
        backend.start();
        SignIn.signIn(RuntimeEnvironment.getApplication(), backend, "operator", "secret");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Sleeps 20 ms and then idles the main looper, for up to 10 s in all. The final assertTrue
     * turns a timeout into a failure rather than a silent pass. The condition is evaluated once
     * more after the loop, so it should have no side effects.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void listsCamerasAndOpensThePlayer() throws Exception {
        ListView list = activity.findViewById(R.id.camera_list);
        waitFor(() -> list.getCount() == 2);
        assertEquals("Entrance", list.getItemAtPosition(0));

        // Position 1 is the second row; the check below expects cameraId 2 in the intent extra, so
        // the row order must follow the backend's camera order.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, ((LiveStreamCameraTO) intent.getSerializableExtra(PlayerActivity.EXTRA_CAMERA)).getCameraId());
    }

    @Test
    public void menuOpensSettingsWhereTheConnectionTypeIsPicked() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_push_settings));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag(PushSettingsFragment.TAG);
        // The click opens a choice dialog, and the looper is idled so that this dialog is the
        // latest one when it is fetched.
        fragment.findPreference(settings.getString(R.string.pref_directaccess_key)).performClick(fragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 of that dialog is the choice that stores "rtsp_over_http", as the assertion below
        // checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("rtsp_over_http", PreferencesManager.getInstance(settings).getDirectAccessType());
    }

    @Test
    public void menuArmsAZone() throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_alarm_zones));
        // The sites dialog appears only after the sites are fetched in the background, so the test
        // waits for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Kept so that the zones dialog, which replaces it as the latest dialog, can be told apart
        // from it.
        AlertDialog sites = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != sites);
        ListView zones = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("Hall - DISARMED", zones.getItemAtPosition(0));

        // Tapping a zone opens an action dialog; its item 0 arms the zone, after which the row
        // reads ARMED and the backend holds ARMED for zone 100.
        zones.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> "Hall - ARMED".equals(zones.getItemAtPosition(0)));
        assertEquals("ARMED", backend.getState(100));
    }
}
