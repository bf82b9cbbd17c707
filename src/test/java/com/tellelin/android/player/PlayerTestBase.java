/*
 * Shared setup for player tests. signIn starts a BackendServer for a camera URL and signs in, and
 * must precede open(long), which parses that backend's stored camera. open builds PlayerActivity
 * through setup() with the camera as an extra, and keeps the controller and fragment that view and
 * click read, so those need a prior open. await advances the looper clock as well as running
 * posted work, so delayed callbacks fire.
 */
package com.tellelin.android.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tellelin.android.data.LiveStreamCameraTO;
import com.tellelin.android.data.OverlayTO;
import com.tellelin.android.network.rest.parsers.CameraWSParsers;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.BackendServer;
import stub.SignIn;

/** The player screen on a camera of the backend stand-in, signed in. */
abstract class PlayerTestBase {
    BackendServer backend;
    ActivityController<PlayerActivity> controller;
    PlayerFragment fragment;

    void signIn(String cameraUrl) throws Exception {
        backend = new BackendServer(cameraUrl);
        backend.start();
        SignIn.signIn(RuntimeEnvironment.getApplication(), backend, "operator", "secret");
    }

    PlayerFragment open(long id) {
        // The backend's stored camera JSON goes through the app's own list parser, so the player
        // gets the same object the camera list would hand it.
        return open(CameraWSParsers.parseGetCameraListResponse(new JSONArray(List.of(backend.cameras.get(id))).toString()).get(0));
    }

    PlayerFragment open(LiveStreamCameraTO camera) {
        controller = Robolectric.buildActivity(PlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PlayerActivity.class).putExtra(PlayerActivity.EXTRA_CAMERA, camera)).setup();
        // The player fragment sits in android.R.id.content; reassigning fragment here points later
        // view lookups at the newest activity.
        return fragment = (PlayerFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    <T extends View> T view(int id) {
        return fragment.getView().findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
    }

    static OverlayTO overlay(String text, long begin, long end) {
        OverlayTO overlay = new OverlayTO();
        overlay.setText(text);
        overlay.setBeginDate(begin);
        overlay.setEndDate(end);
        return overlay;
    }

    static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /** Runs the main looper and its clock until done, 15 s at most. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // idleFor moves the looper clock forward 20 ms and runs what falls due, so delayed
            // work such as the player's ticks runs; the real sleep lets background threads
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }
}
