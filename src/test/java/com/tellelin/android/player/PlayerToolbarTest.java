/*
 * Drives the player toolbar of an opened camera in Robolectric and checks two things after each
 * step: the button's state and the effect seen on the backend (recording flag, system audio mute,
 * PTZ moves, output activations, heatmap pixels, people count, timeline overlays). Button state
 * here means its activated flag and the drawable resource it was created from. The helpers read
 * Robolectric's latest toast, popup menu and alert dialog, so each check has to come right after
 * the step that produced it. Conditions that wait on asynchronous replies go through await. Checks
 * that something did not happen instead sleep for a fixed time and then assert.
 */
package com.tellelin.android.player;

import static com.tellelin.android.R.drawable.*;
import static com.tellelin.android.R.id.*;
import static com.tellelin.android.R.string.*;
import static android.media.AudioManager.STREAM_MUSIC;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.tellelin.android.player.managers.TimerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.util.List;

// No surface comes, so no stream starts.
@RunWith(RobolectricTestRunner.class)
public class PlayerToolbarTest extends PlayerTestBase {

    /**
     * Writes recordingOnLiveView straight into camera 1's entry in backend.cameras, so the
     * backend's state changes without any request from the app.
     */
    private void recording(boolean on) throws Exception {
        backend.cameras.get(1L).put("recordingOnLiveView", on);
    }

    /**
     * Reads the most recently shown popup, so it must be called after the click that opened it.
     */
    private static Menu popup() {
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    /**
     * Compares against the latest toast only, so a toast shown earlier with the same text keeps
     * this true until another toast replaces it.
     */
    private boolean toasted(int res) {
        return text(res).equals(ShadowToast.getTextOfLatestToast());
    }

    private void click(int id, boolean activated, int drawable) {
        click(id);
        assertButton(id, activated, drawable);
    }

    /**
     * getCreatedFromResId gives the resource the drawable was loaded from, which tells
     * ic_record_red from ic_record_white without comparing pixels.
     */
    private void assertButton(int id, boolean activated, int drawable) {
        ImageView button = view(id);
        assertEquals(activated, button.isActivated());
        assertEquals(drawable, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    /**
     * Down at (100,100), then up 10 ms later at (180,40): a move of +80 in x and -60 in y. The PTZ
     * check expects pan 80/width and tilt +60/height, so an upward drag must give a positive tilt.
     */
    private void drag(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 180, 40, 0));
    }

    /**
     * Button -1 is DialogInterface.BUTTON_POSITIVE; idling the main looper runs the tasks queued
     * by that press before the caller checks anything.
     */
    private void confirmOutput() {
        click(player_toolbar_trigger_output_btn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsDriveTheCameraThroughTheBackend() throws Exception {
        signIn("rtsp://127.0.0.1/none");
        // Camera 1 starts out recording, so the record button must open activated and red.
        recording(true);
        open(1);
        int rec = player_toolbar_record_btn, out = player_toolbar_trigger_output_btn;
        assertButton(rec, true, ic_record_red);
        // This first click asks for a stop; the loop spins until the backend's flag turns false.
        click(rec);
        while (backend.isRecording(1)) Thread.sleep(20);
        // Ignored while the stop is pending: the backend keeps this state.
        recording(true);
        click(rec);
        // The fixed sleep gives the ignored click time to send a request; the flag still being
        // true afterwards shows no stop request went out.
        Thread.sleep(300);
        await("stopped", () -> toasted(recording_stopped));
        assertTrue(backend.isRecording(1));
        // The button keeps the stopped look from the first click even though the backend now says
        // recording.
        assertButton(rec, false, ic_record_white);
        // With the flag cleared, the next click starts recording, and both the backend and the
        // button turn back on.
        recording(false);
        click(rec);
        await("started", () -> toasted(recording_started));
        assertTrue(backend.isRecording(1));
        assertButton(rec, true, ic_record_red);

        // Mute acts on STREAM_MUSIC of the system AudioManager, which Robolectric keeps in memory,
        // so the mute state can be read back directly.
        var audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        audio.setStreamVolume(STREAM_MUSIC, 5, 0);
        click(player_toolbar_mute_btn, true, ic_mute_on_white);
        assertTrue(audio.isStreamMute(STREAM_MUSIC));
        click(player_toolbar_mute_btn, false, ic_mute_off_white);
        assertFalse(audio.isStreamMute(STREAM_MUSIC));

        View video = view(player_texture_view);
        click(player_toolbar_ptz_btn, true, ic_ptz);
        assertTrue(toasted(ptz_activated_msg));
        drag(video);
        await("PTZ moved", () -> backend.lastPtz != null);
        // Expected {camera 1, pan, tilt, zoom 0} within 1e-6; for a 320-pixel-wide view, for
        // example, pan would be 80/320 = 0.25.
        assertArrayEquals(new double[]{1, 80.0 / video.getWidth(), 60.0 / video.getHeight(), 0}, backend.lastPtz, 1e-6);
        // Cleared so that the next check sees only moves made after PTZ is switched off.
        backend.lastPtz = null;
        click(player_toolbar_ptz_btn, false, ic_ptz_white);
        assertTrue(toasted(ptz_deactivated_msg));
        drag(video);
        Thread.sleep(500);
        assertNull(backend.lastPtz);

        confirmOutput();
        assertButton(out, true, ic_output);
        // Waits until exactly one activation is recorded and the latest alert dialog shows the
        // done message.
        await("output", () -> backend.outputActivations.size() == 1
                && text(activate_output_confirmation_done).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        await("reset after 5 s", () -> !view(out).isActivated());
        assertButton(out, false, ic_output_white);
        // Pausing cancels the reset; resuming resets the button.
        confirmOutput();
        controller.pause().resume();
        assertButton(out, false, ic_output_white);

        click(player_toolbar_push_to_talk_btn);
        assertTrue(view(player_ptt_bar).isShown() && !view(player_toolbar).isShown());
        click(player_toolbar_close_btn);
        assertTrue(!view(player_ptt_bar).isShown() && view(player_toolbar).isShown());
        backend.stop();
    }

    // pixel: the image's first one; -1: hidden.
    private void chooseHeatmap(int item, int pixel) throws InterruptedException {
        // Opens the heatmap popup and picks an entry by position, passing that entry's own item id
        // to performIdentifierAction.
        click(player_toolbar_heatmap_btn);
        popup().performIdentifierAction(popup().getItem(item).getItemId(), 0);
        ImageView heatmap = view(player_heatmap_image);
        // Masking with 0xFFFFFF drops the alpha byte, so 0xFF0000 matches a red pixel whatever its
        // transparency.
        await("heatmap", () -> pixel < 0 ? !heatmap.isShown() : heatmap.isShown()
                && (((BitmapDrawable) heatmap.getDrawable()).getBitmap().getPixel(0, 0) & 0xFFFFFF) == pixel);
    }

    /**
     * NATIVE graphics makes decoded bitmaps hold real pixels, which the getPixel check in
     * chooseHeatmap needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void heatmapPeopleCountAndOverlaysShowOverTheVideo() throws Exception {
        signIn("rtsp://127.0.0.1/none");
        // Camera 2 counts people at location 2.
        open(2);
        // The backend's hour heatmap starts red, its day heatmap blue.
        chooseHeatmap(0, 0xFF0000);
        // Item 1 must start blue (0xFF); item 2 hides the image.
        chooseHeatmap(1, 0xFF);
        chooseHeatmap(2, -1);

        click(player_toolbar_people_counter_btn);
        await("count", () -> popup().size() == 1);
        // The single popup entry combines the location's count and capacity.
        assertEquals("7 people (capacity 50)", popup().getItem(0).getTitle().toString());
        // With no attendance entries left, the next request must end in the failure toast.
        backend.attendance.clear();
        click(player_toolbar_people_counter_btn);
        await("failure", () -> toasted(people_counter_failure));

        TimerManager timer = TimerManager.getInstance(fragment);
        // The expected string shows how overlay windows behave: both bounds are inclusive (100 and
        // 200 show A), and where windows overlap, the texts are joined with a newline.
        timer.setOverlaysToLoad(List.of(overlay("A", 100, 200), overlay("B", 150, 300)));
        TextView text = view(player_overlay_text);
        String shown = "";
        for (long time : new long[]{99, 100, 150, 200, 201, 300, 301}) {
            timer.setCurrentTimelineTime(time);
            // Each sample appends the time, plus ":" and the text when the overlay view is shown.
            shown += time + (text.isShown() ? ":" + text.getText() : "") + " ";
        }
        assertEquals("99 100:A 150:A\nB 200:A\nB 201:B 300:B 301 ", shown);
        backend.stop();
    }
}
