/*
 * Starts MainActivity with no user signed in and checks what follows. A preference written
 * beforehand must be removed, and an intent with EXTRA_EXIT set to true must be started on the
 * application. MainActivity built from that intent must be finishing at once. The test polls for
 * the removal instead of checking it right after setup.
 */
package com.tellelin.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoUserStartTest {

    @Test
    public void withNoUserTheAppClearsItsDataAndCloses() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the key exists before the activity starts; its
        // disappearance is the sign that the app data was cleared.
        preferences.edit().putString("a_setting", "x").commit();

        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivityTest.waitFor(() -> !preferences.contains("a_setting"));
        Intent exit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(exit.getBooleanExtra(MainActivity.EXTRA_EXIT, false));
        assertTrue(Robolectric.buildActivity(MainActivity.class, exit).setup().get().isFinishing());
    }
}
