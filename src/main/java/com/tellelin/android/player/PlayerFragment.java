/*
 * Builds the live view of a single camera that arrives as a serialized argument. onCreate reads
 * the camera back; onCreateView inflates the layout, wires every toolbar button to one
 * PlayerToolbarManager and hides the buttons the camera does not support; onViewCreated then
 * builds streaming parameters and asks VideoPlayerManager for a PlayerManager. The lifecycle
 * callbacks pass resume, pause and destroy on to the toolbar and the player, and the player
 * reports its ticks back through onPlayerTick to TimerManager. playerManager stays null when no
 * stream could be made, so every use of it is checked first.
 */
package com.tellelin.android.player;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.tellelin.android.R;
import com.tellelin.android.data.LiveStreamCameraTO;
import com.tellelin.android.data.PlayBackUrlTO;
import com.tellelin.android.data.StreamingParamsDTO;
import com.tellelin.android.network.rest.asynctasks.CameraWSAsyncTasks;
import com.tellelin.android.player.managers.HeatmapManager;
import com.tellelin.android.player.managers.PlayerManager;
import com.tellelin.android.player.managers.PlayerToolbarManager;
import com.tellelin.android.player.managers.TimerManager;
import com.tellelin.android.player.managers.VPAudioManager;
import com.tellelin.android.player.managers.VideoPlayerManager;
import com.tellelin.android.player.peopleCounter.PeopleCounterManager;
import com.tellelin.android.settings.PreferencesManager;
import com.tellelin.android.ui.OkAlert;

/**
 * Live view of one camera: the video, the toolbar and what the toolbar lays over the video.
 */
public class PlayerFragment extends Fragment {

    /**
     * newInstance writes and onCreate reads under this key, so the two must agree.
     */
    private static final String ARG_CAMERA = "camera";
    /**
     * Compared against the stored access type; any other value, null included, means plain RTSP.
     */
    private static final String RTSP_OVER_HTTP = "rtsp_over_http";
    /**
     * Every id here gets the same click listener, so each must exist in fragment_player, or
     * findViewById returns null and setOnClickListener throws.
     */
    private static final int[] BUTTON_IDS = {R.id.player_toolbar_close_btn, R.id.player_toolbar_heatmap_btn,
            R.id.player_toolbar_mute_btn, R.id.player_toolbar_people_counter_btn, R.id.player_toolbar_ptz_btn,
            R.id.player_toolbar_push_to_talk_btn, R.id.player_toolbar_record_btn,
            R.id.player_toolbar_trigger_output_btn, R.id.ptt_trigger_output_btn};

    /**
     * Set in onCreate; onCreateView dereferences it straight away, so newInstance must be given a
     * non-null camera.
     */
    private LiveStreamCameraTO camera;
    private TextureView textureView;
    /**
     * Made in onCreateView; onResume and onPause use it without a null check, which relies on the
     * view existing by then.
     */
    private PlayerToolbarManager playerToolbarManager;
    private TimerManager timerManager;
    /**
     * Null when createPlayer found nothing to play.
     */
    private PlayerManager playerManager;
    /**
     * Created on the first PTZ activation and reused after that.
     */
    private CameraWSAsyncTasks cameraWSAsyncTasks;

    /**
     * The camera travels in the arguments bundle, so a fragment that the system re-creates can
     * still read it in onCreate.
     */
    public static PlayerFragment newInstance(LiveStreamCameraTO camera) {
        PlayerFragment playerFragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CAMERA, camera);
        playerFragment.setArguments(args);
        return playerFragment;
    }

    public LiveStreamCameraTO getCamera() {
        return camera;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only non-null when the fragment was built through newInstance.
        camera = (LiveStreamCameraTO) getArguments().getSerializable(ARG_CAMERA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        textureView = view.findViewById(R.id.player_texture_view);

        playerToolbarManager = new PlayerToolbarManager(this, new HeatmapManager(this), new PeopleCounterManager(this),
                getActivity().getApplicationContext());
        for (int id : BUTTON_IDS) {
            view.findViewById(id).setOnClickListener(playerToolbarManager);
        }
        // Only what the camera allows is shown.
        showIf(view, R.id.player_toolbar_ptz_btn, camera.isPtzEnabled());
        showIf(view, R.id.player_toolbar_mute_btn, camera.isAudioEnabled());
        showIf(view, R.id.player_toolbar_push_to_talk_btn, camera.isAudioEnabled());
        showIf(view, R.id.player_toolbar_trigger_output_btn, camera.isOutputEnabled());
        showIf(view, R.id.ptt_trigger_output_btn, camera.isOutputEnabled());
        // The record button starts out reflecting the camera's isRecordingOnLiveView flag.
        playerToolbarManager.setIsRecording(view.findViewById(R.id.player_toolbar_record_btn), camera.isRecordingOnLiveView());

        // onPlayerTick needs this field; it is set here, and onViewCreated, which starts the
        // player, runs only after this method returns.
        timerManager = TimerManager.getInstance(this);
        return view;
    }

    private static void showIf(View parent, int id, boolean shown) {
        // GONE rather than INVISIBLE, so a hidden button takes no room in the toolbar.
        parent.findViewById(id).setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * "rtsp_over_http" tunnels the stream through HTTP. A port in the URL is used either way; without
     * one the DTO's default for the access type is (554 for RTSP).
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context appContext = getActivity().getApplicationContext();
        StreamingParamsDTO streamingParams = new StreamingParamsDTO(
                RTSP_OVER_HTTP.equals(PreferencesManager.getInstance(appContext).getDirectAccessType()));
        PlayBackUrlTO playBackUrl = camera.getPlayBackUrl();
        int port = playBackUrl == null || playBackUrl.getUrl() == null ? -1 : Uri.parse(playBackUrl.getUrl()).getPort();
        if (port != -1) {
            streamingParams.setPort(port);
        }
        // Only portrait counts as upright; landscape and undefined both give false.
        boolean phoneOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        playerManager = VideoPlayerManager.getInstance(appContext).createPlayer(this, textureView, streamingParams, phoneOrientation);
        if (playerManager == null) {
            // With finishOnOk true, pressing OK closes the activity, since there is nothing to
            // play.
            new OkAlert(getActivity(), R.string.player_no_stream, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        playerToolbarManager.onResume();
        if (playerManager != null) {
            // Both calls are no-ops unless the state actually changes, so repeated lifecycle calls
            // do no harm.
            playerManager.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        playerToolbarManager.cancelOperations();
        if (playerManager != null) {
            playerManager.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (playerManager != null) {
            // After release, PlayerManager drops any client callbacks that were queued before the
            // stop.
            playerManager.release();
        }
    }

    /**
     * Arrives on the main thread, posted there by PlayerManager.
     */
    public void onPlayerTick(long tick) {
        timerManager.setCurrentTimelineTime(tick);
    }

    public void togglePlayerVolume(boolean on) {
        // on means sound on, so the mute flag is its negation.
        VPAudioManager.getInstance(getActivity().getApplicationContext()).toggleMutePlayer(!on);
    }

    public void activatePushToTalk() {
        // The toolbar and the push-to-talk bar swap places, so only one of them shows at a time.
        getView().findViewById(R.id.player_toolbar).setVisibility(View.GONE);
        getView().findViewById(R.id.player_ptt_bar).setVisibility(View.VISIBLE);
    }

    public void deactivatePushToTalk() {
        getView().findViewById(R.id.player_ptt_bar).setVisibility(View.GONE);
        getView().findViewById(R.id.player_toolbar).setVisibility(View.VISIBLE);
    }

    /**
     * A drag over the video, from touch down to touch up, moves the camera by the drag's share of
     * the video's size: right pans right, up tilts up.
     */
    public void addPTZGestureManager() {
        if (cameraWSAsyncTasks == null) {
            cameraWSAsyncTasks = new CameraWSAsyncTasks(getActivity().getApplicationContext());
        }
        textureView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first finger down and the last finger up count; moves in between are
                // ignored, and only the end points of the drag matter.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Example: on a 1000x500 view, a drag from (200,400) to (700,150) sends pan
                    // (700-200)/1000 = 0.5 and tilt (400-150)/500 = 0.5. A plain tap sends 0 and
                    // 0. The last argument is always 0f.
                    cameraWSAsyncTasks.movePtz(camera.getCameraId(), (event.getX() - downX) / v.getWidth(),
                            (downY - event.getY()) / v.getHeight(), 0f);
                }
                // Returning true for ACTION_DOWN is what makes the view deliver the matching
                // ACTION_UP here.
                return true;
            }
        });
    }

    public void removePTZGestureManager() {
        // Touches on the video are no longer consumed, and no more moves are sent.
        textureView.setOnTouchListener(null);
    }
}
