/*
 * Plays a live camera in PlayerActivity with a registered video/avc decoder whose callback counts
 * frames, so playback progress is read from that counter. Frames must flow with an overlay shown
 * and the texture view sized to the video's aspect ratio. Pause must stop the count and resume
 * restart it, and the same camera must play with the direct access type set to rtsp_over_http. A
 * camera object with only an id brings up the player_no_stream dialog.
 */
package com.tellelin.android.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.preference.PreferenceManager;
import android.view.TextureView;

import com.tellelin.android.R;
import com.tellelin.android.data.LiveStreamCameraTO;
import com.tellelin.android.player.managers.TimerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stub.Camera;

@RunWith(RobolectricTestRunner.class)
public class PlayerLiveVideoTest extends PlayerTestBase {

    // Android calls this once it draws the texture; Robolectric draws none.
    private void surfaceReady() {
        ((TextureView) view(R.id.player_texture_view)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
    }

    @Test
    public void playsPausesResumesAndTunnelsThroughHttp() throws Exception {
        AtomicInteger frames = new AtomicInteger();
        // Input and output buffers of 1 << 20 bytes (1 MiB); every decode callback adds one frame.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> frames.incrementAndGet()));
        try (Camera camera = new Camera()) {
            signIn(camera.getUrl());
            // The overlay runs from 0 to Long.MAX_VALUE, so it is active whatever the player's
            // current time is.
            TimerManager.getInstance(open(1)).setOverlaysToLoad(List.of(overlay("LIVE", 0, Long.MAX_VALUE)));
            surfaceReady();
            // The player's ticks show the overlay; its video size fits the view.
            await("plays", () -> frames.get() > 5 && view(R.id.player_overlay_text).isShown());
            var size = view(R.id.player_texture_view).getLayoutParams();
            // Cross-multiplying checks width:height equals 320:240 without integer-division
            // rounding, e.g. 640x480 gives 153600 on both sides.
            assertEquals(size.width * 240, size.height * 320);

            controller.pause();
            // The first second lets frames already in flight finish; the second must then add
            // none.
            Thread.sleep(1000);
            int paused = frames.get();
            Thread.sleep(1000);
            assertEquals(paused, frames.get());
            controller.resume();
            await("resumes", () -> frames.get() > paused + 5);
            // The first activity is torn down before the preference changes, so the next open
            // builds a new player that reads it.
            controller.pause().stop().destroy();

            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(text(R.string.pref_directaccess_key), "rtsp_over_http").commit();
            frames.set(0);
            open(1);
            surfaceReady();
            await("plays over HTTP", () -> frames.get() > 5);
            controller.pause().stop().destroy();

            // Built from an id alone rather than parsed from the backend, this camera must bring
            // up the player_no_stream dialog.
            open(new LiveStreamCameraTO(1));
            assertEquals(text(R.string.player_no_stream), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            backend.stop();
        }
    }
}
