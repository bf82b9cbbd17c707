/*
 * Boots the app as a device would and records what it shows. A Camera is started, then a
 * BackendServer pointed at the camera's URL, then a user is signed in against that backend. Only
 * after that is MainActivity built, so its first camera request finds a session. The test then
 * waits for the list, prints each row and renders the window to a PNG file.
 */
package com.tellelin.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.BackendServer;
import stub.Camera;
import stub.SignIn;

/**
 * Starts the app under Robolectric as Android would: the camera and backend stand-ins, a signed-in
 * user, then MainActivity. Prints the cameras it lists and writes target/screens/main.png.
 * Run with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        try (Camera camera = new Camera()) {
            BackendServer backend = new BackendServer(camera.getUrl());
            backend.start();
            SignIn.signIn(RuntimeEnvironment.getApplication(), backend, "operator", "secret");

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.camera_list);
            View message = activity.findViewById(R.id.camera_list_message);
            // The loop ends on the first of three conditions: rows arrived, the message view
            // became visible (an empty or failed load), or 20 seconds passed. It never fails on
            // timeout, so the listing below may print nothing.
            for (long end = System.currentTimeMillis() + 20000; list.getCount() == 0
                    && message.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                // Results computed off the main thread are posted to the main looper, which
                // Robolectric runs only when idled, so without this call the list never fills.
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println("Camera: " + list.getItemAtPosition(i));
            }

            View screen = activity.getWindow().getDecorView();
            // Width and height come from the laid-out decor view, so setup() must already have
            // run, and native graphics mode gives real pixels to compress.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/screens/main.png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + file.getAbsolutePath());
            // Stopped only on the normal path; the try-with-resources still closes the camera if
            // any step above throws.
            backend.stop();
        }
    }
}
