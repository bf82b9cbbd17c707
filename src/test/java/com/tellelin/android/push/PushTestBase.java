/*
 * Gives each push test a fresh BackendServer: it is started and signed in as operator before the
 * test and stopped after it. The helpers then poll for asynchronous results and switch
 * Robolectric's network on and off. They also seed device 5 on both sides, open the settings
 * screen and toggle its switches.
 */
package com.tellelin.android.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.net.*;
import android.os.Looper;
import android.preference.SwitchPreference;

import com.tellelin.android.R;
import com.tellelin.android.data.PushSettingsDTO;
import com.tellelin.android.settings.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stub.*;

@RunWith(RobolectricTestRunner.class)
public abstract class PushTestBase {
    protected Application app;
    /**
     * JUnit makes a new test instance per method, so each test gets its own server and in-memory
     * state.
     */
    protected BackendServer backend = new BackendServer(null);
    protected PreferencesManager prefs;
    private NetworkInfo network;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferencesManager.getInstance(app);
        // start must come first: before it the server field is null, so the address from getUrl
        // cannot exist.
        backend.start();
        SignIn.signIn(app, backend, "operator", "secret");
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Polls every 20 ms for up to 10 s, idling the main looper between checks so posted callbacks
     * run; a condition already true returns at once without idling.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Going offline saves the current NetworkInfo and going online restores it, so setOnline(true)
     * before any setOnline(false) would leave no active network.
     */
    protected void setOnline(boolean online) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        if (!online) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    /**
     * Seeds device 5 locally with localTopic and on the backend with remoteTopic, so a test can
     * make the two sides disagree.
     */
    protected void device5(String localTopic, String remoteTopic) throws Exception {
        prefs.setLocalPushSettings(app, new PushSettingsDTO(Arrays.asList(localTopic)), 5);
        backend.devices.put(5L, new JSONObject().put("deviceId", 5).put("topics", new JSONArray().put(remoteTopic)));
    }

    protected PushSettingsFragment open() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        return (PushSettingsFragment) activity.getFragmentManager().findFragmentByTag(PushSettingsFragment.TAG);
    }

    protected SwitchPreference sw(PushSettingsFragment f, int key) {
        return (SwitchPreference) f.findPreference(app.getString(key));
    }

    /**
     * Returns the switch's checked state right after the click, before any asynchronous reply can
     * flip it back.
     */
    protected boolean click(PushSettingsFragment f, int key) {
        sw(f, key).performClick(f.getPreferenceScreen());
        return sw(f, key).isChecked();
    }

    protected void assertNoNetworkAlert() {
        Assert.assertEquals(app.getString(R.string.no_network_connection),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Takes whatever dialog is latest at call time, so it must run right after open() shows the
     * loading dialog.
     */
    protected void loaded() throws InterruptedException {
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }
}
