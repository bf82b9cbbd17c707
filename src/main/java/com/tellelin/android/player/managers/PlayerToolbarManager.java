/*
 * Binds the player toolbar's buttons to their actions and keeps each button's activated state and
 * icon in step with what it controls. onClick picks a private handler by view id. Recording and
 * output triggering go through CameraWSAsyncTasks, which reports back through the
 * RecordingServiceListener and ActivateOutputWSListener callbacks here. The record button changes
 * only when the service answers, while the output button lights up at once and a Timer resets it
 * after five seconds. The hosting fragment should call cancelOperations when stopping and onResume
 * when resuming, so pending tasks end and a stuck output button is reset.
 */
package com.tellelin.android.player.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.tellelin.android.R;
import com.tellelin.android.network.rest.asynctasks.CameraWSAsyncTasks;
import com.tellelin.android.network.rest.responses.listeners.ActivateOutputWSListener;
import com.tellelin.android.player.PlayerFragment;
import com.tellelin.android.player.RecordingServiceListener;
import com.tellelin.android.player.peopleCounter.PeopleCounterManager;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerToolbarManager implements View.OnClickListener, RecordingServiceListener, ActivateOutputWSListener {
	private static final String TAG = PlayerToolbarManager.class.getSimpleName();
	private PlayerFragment playerFragment;
	private CameraWSAsyncTasks cameraWSAsyncTasks;
	private Context context;
	private HeatmapManager heatmapManager;
	private PeopleCounterManager peopleCounterManager;
	private WeakReference<ImageButton> recordBtnRef;
	/**
	 * True from the moment a start or stop request is sent until handleRecordStart or
	 * handleRecordStop runs; while true, further record clicks are ignored so only one request is
	 * in flight.
	 */
	private boolean waitingOnRecordingServiceResponse;
	/**
	 * Holds the Timer whose task resets the output button; it is replaced on each trigger and
	 * cancelled by cancelOperations.
	 */
	private Timer outputTimer;

	public PlayerToolbarManager(PlayerFragment playerFragment, HeatmapManager heatmapManager, PeopleCounterManager peopleCounterManager, Context context) {
		this.context = context;
		this.playerFragment = playerFragment;
		this.cameraWSAsyncTasks = new CameraWSAsyncTasks(context);
		this.heatmapManager = heatmapManager;
		this.peopleCounterManager = peopleCounterManager;
	}

	/**
	 * Acts only when the close button is visible, so a click on a hidden button does not end
	 * push-to-talk.
	 */
	private void closeClicked(ImageButton closeBtn) {
		if(closeBtn.getVisibility() == View.VISIBLE) {
			playerFragment.deactivatePushToTalk();
		}
	}

	private void showHeatmapPopup(ImageButton heatmapBtn) {
		heatmapManager.displayPopupMenu(heatmapBtn);
	}

	private void showPeopleCounterPopup(ImageButton peopleCounterBtn) {
		peopleCounterManager.displayPopupMenu(peopleCounterBtn);
	}

	private void showPopUpOutputTriggered() {
		AlertDialog.Builder builder = new AlertDialog.Builder(playerFragment.getActivity());
		builder.setMessage(R.string.activate_output_confirmation_done)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.show();
		// After the dialog is shown, FLAG_FULLSCREEN is set again on the activity window.
		playerFragment.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void showPopUpToConfirmTriggerOutput(final ImageButton triggerOutputBtn) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button triggers the output; the negative button and any other
				// value just let the dialog close.
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						triggerOutput(triggerOutputBtn);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(playerFragment.getActivity());
		builder.setMessage(R.string.activate_output_confirmation_ask).setNegativeButton(R.string.deny, dialogClickListener)
				.setPositiveButton(R.string.allow, dialogClickListener).show();
		playerFragment.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void toaster(int resID) {
		Toast.makeText(playerFragment.getActivity(), resID, Toast.LENGTH_LONG).show();
	}

	private void toaster(String text) {
		Toast.makeText(playerFragment.getActivity(), text, Toast.LENGTH_LONG).show();
	}

	/**
	 * The activated state means muted: from activated the button shows the mute-off icon and
	 * passes true to togglePlayerVolume, otherwise it shows the mute-on icon and passes false.
	 */
	private void toggleMuteBtn(ImageButton muteBtn) {
		if (muteBtn.isActivated()) {
			muteBtn.setActivated(false);
			muteBtn.setImageDrawable(playerFragment.getResources().getDrawable(R.drawable.ic_mute_off_white));
			playerFragment.togglePlayerVolume(true);
		} else {
			muteBtn.setActivated(true);
			muteBtn.setImageDrawable(playerFragment.getResources().getDrawable(R.drawable.ic_mute_on_white));
			playerFragment.togglePlayerVolume(false);
		}
	}

	/**
	 * The activated state mirrors whether the PTZ gesture manager is attached; each click flips
	 * it, swaps the icon and shows a toast.
	 */
	private void togglePtzBtn(ImageButton ptzBtn) {
		if (ptzBtn.isActivated()) {
			ptzBtn.setActivated(false);
			ptzBtn.setImageDrawable(playerFragment.getResources().getDrawable(R.drawable.ic_ptz_white));
			playerFragment.removePTZGestureManager();
			toaster(R.string.ptz_deactivated_msg);
		} else {
			ptzBtn.setActivated(true);
			ptzBtn.setImageDrawable(playerFragment.getResources().getDrawable(R.drawable.ic_ptz));
			playerFragment.addPTZGestureManager();
			toaster(R.string.ptz_activated_msg);
		}
	}

	private void togglePushToTalk(ImageButton pushToTalkBtn) {
		playerFragment.activatePushToTalk();
	}

	/**
	 * The button's activated state is not changed here; it stays as it is until the service
	 * callback reports success. An activated button sends a stop request, any other sends a start
	 * request.
	 */
	private void toggleRecordBtn(ImageButton recordBtn) {
		if (!waitingOnRecordingServiceResponse) {
			waitingOnRecordingServiceResponse = true;
			// The button is stored so the callbacks, which get no view, can update it.
			recordBtnRef = new WeakReference<>(recordBtn);

			if (recordBtn.isActivated()) {
				cameraWSAsyncTasks.stopRecording(playerFragment.getCamera().getCameraId(), this);
			} else {
				cameraWSAsyncTasks.startRecording(playerFragment.getCamera().getCameraId(), this);
			}
		}
	}

	private void triggerOutput(final ImageButton triggerOutputBtn) {
		// The button is lit and the request sent at once, without waiting for the service reply;
		// success or failure only produces a dialog or toast.
		if (!triggerOutputBtn.isActivated()) {
			triggerOutputBtn.setActivated(true);
			triggerOutputBtn.setImageDrawable(playerFragment.getResources().getDrawable(R.drawable.ic_output));
			cameraWSAsyncTasks.activateCameraOutput(playerFragment.getCamera().getCameraId(), this);
			TimerTask toggleOutputBtn = new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the Timer's own thread, so the view change is posted to
					// the UI thread.
					playerFragment.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							triggerOutputBtn.setImageDrawable(playerFragment.getResources().getDrawable(R.drawable.ic_output_white));
							triggerOutputBtn.setActivated(false);
						}
					});
				}
			};
			// The previous Timer's task has run: its thread is ended before a new one starts.
			if (outputTimer != null) outputTimer.cancel();
			outputTimer = new Timer();
			// After 5000 ms the button returns to its white icon and unactivated state, so a new
			// trigger is possible again.
			outputTimer.schedule(toggleOutputBtn, 5000L);
		}
	}

	/**
	 * Clicks on a button that is still activated, within the five-second window, are ignored. The
	 * output_enable_confirmation boolean resource decides whether a confirmation dialog comes
	 * first.
	 */
	private void triggerOutputBtn(ImageButton triggerOutputBtn) {
		if (!triggerOutputBtn.isActivated()) {
			if (playerFragment.getResources().getBoolean(R.bool.output_enable_confirmation)) {
				showPopUpToConfirmTriggerOutput(triggerOutputBtn);
			} else {
				triggerOutput(triggerOutputBtn);
			}
		}
	}

	/**
	 * Cancelling the timer here can leave the output button activated, which is why onResume
	 * resets it.
	 */
	public void cancelOperations() {
		if (cameraWSAsyncTasks != null) {
			cameraWSAsyncTasks.cancelTasks();
		}

		if (outputTimer != null) {
			outputTimer.cancel();
			outputTimer = null;
		}
	}

	@Override
	public void handleRecordStart(boolean ok) {
		waitingOnRecordingServiceResponse = false;
		if (ok) {
			recordBtnRef.get().setActivated(true);
			recordBtnRef.get().setImageDrawable(playerFragment.getResources().getDrawable(R.drawable.ic_record_red));
			toaster(R.string.recording_started);
		} else {
			toaster(R.string.recording_not_started);
		}
	}

	@Override
	public void handleRecordStop(boolean ok) {
		waitingOnRecordingServiceResponse = false;
		if (ok) {
			recordBtnRef.get().setActivated(false);
			recordBtnRef.get().setImageDrawable(playerFragment.getResources().getDrawable(R.drawable.ic_record_white));
			toaster(R.string.recording_stopped);
		} else {
			toaster(R.string.recording_not_stopped);
		}
	}

	/**
	 * Works in one direction only: it unmutes when the button is activated and does nothing when
	 * it is not muted.
	 */
	public void mutePlayer(ImageButton mutePlayerBtn) {
		if (mutePlayerBtn.isActivated()) {
			mutePlayerBtn.setActivated(false);
			mutePlayerBtn.setImageDrawable(playerFragment.getResources().getDrawable(R.drawable.ic_mute_off_white));
			playerFragment.togglePlayerVolume(true);
		}
	}

	@Override
	public void onClick(View view) {
		// Every view registered with this listener must be an ImageButton, or this cast throws.
		// Ids not listed below are ignored.
		ImageButton imageButton = (ImageButton) view;

		switch (view.getId()) {
			case R.id.player_toolbar_close_btn:
				closeClicked(imageButton);
				break;
			case R.id.player_toolbar_heatmap_btn:
				showHeatmapPopup(imageButton);
				break;
			case R.id.player_toolbar_mute_btn:
				toggleMuteBtn(imageButton);
				break;
			case R.id.player_toolbar_people_counter_btn:
				showPeopleCounterPopup(imageButton);
				break;
			case R.id.player_toolbar_ptz_btn:
				togglePtzBtn(imageButton);
				break;
			case R.id.player_toolbar_push_to_talk_btn:
				togglePushToTalk(imageButton);
				break;
			case R.id.player_toolbar_record_btn:
				toggleRecordBtn(imageButton);
				break;
			case R.id.player_toolbar_trigger_output_btn:
			// Both trigger-output buttons share the same handler and the same five-second reset.
			case R.id.ptt_trigger_output_btn:
				triggerOutputBtn(imageButton);
				break;
		}
	}

	@Override
	public void onOutputActivatedFailure() {
		toaster(R.string.activate_output_failure_msg);
	}

	@Override
	public void onOutputActivatedSuccesfully() {
		// The same resource that asks for confirmation before triggering also chooses a dialog
		// over a toast for the success message.
		if (playerFragment.getResources().getBoolean(R.bool.output_enable_confirmation)) {
			showPopUpOutputTriggered();
		} else {
			toaster(R.string.activate_output_successful_msg);
		}
	}

	/**
	 * Resets the toolbar's trigger-output button if it is still activated, for example after
	 * cancelOperations stopped the timer before it fired.
	 */
	public void onResume() {
		ImageButton triggerOutputBtn = playerFragment.getView().findViewById(R.id.player_toolbar_trigger_output_btn);
		if (triggerOutputBtn != null && triggerOutputBtn.isActivated()) {
			triggerOutputBtn.setImageDrawable(playerFragment.getResources().getDrawable(R.drawable.ic_output_white));
			triggerOutputBtn.setActivated(false);
		}
	}

	/**
	 * Sets the record button from a known recording state without a service call, and makes this
	 * button the one the later record callbacks will update.
	 */
	public void setIsRecording(ImageButton recordingBtn, boolean isRecording) {
		recordBtnRef = new WeakReference<>(recordingBtn);
		if (isRecording) {
			recordBtnRef.get().setActivated(true);
			recordBtnRef.get().setImageDrawable(playerFragment.getResources().getDrawable(R.drawable.ic_record_red));
		} else {
			recordBtnRef.get().setActivated(false);
			recordBtnRef.get().setImageDrawable(playerFragment.getResources().getDrawable(R.drawable.ic_record_white));
		}
	}
}
