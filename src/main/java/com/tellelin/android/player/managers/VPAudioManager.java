/*
 * Wraps the system AudioManager in one shared instance and sets communication mode when that
 * instance is created.
 */
package com.tellelin.android.player.managers;

import android.content.Context;
import android.media.AudioManager;

public class VPAudioManager {

	private static VPAudioManager instance;

	private AudioManager audioManager;

	private VPAudioManager() {
	}

	public static VPAudioManager getInstance(Context context) {
		if (null == instance) {
			instance = new VPAudioManager();
			// Only the first caller's context is used; later contexts are ignored.
			instance.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			instance.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}

		return instance;
	}

	/**
	 * With enable true the music stream is muted only if its volume is above zero, so at volume 0
	 * nothing is called; with enable false it is always unmuted.
	 */
	public void toggleMutePlayer(boolean enable) {
		if (!enable || audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, enable);
		}
	}
}
