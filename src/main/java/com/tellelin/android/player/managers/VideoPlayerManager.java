/*
 * Keeps one shared instance holding a Context, and builds a new PlayerManager for each
 * createPlayer call.
 */
package com.tellelin.android.player.managers;

import android.content.Context;
import android.view.TextureView;

import com.tellelin.android.data.StreamingParamsDTO;
import com.tellelin.android.player.PlayerFragment;
import com.tellelin.android.player.player.PlayerConfig;

public class VideoPlayerManager {
	private static final String TAG = VideoPlayerManager.class.getSimpleName();
	private static VideoPlayerManager instance;
	private Context context;

	/**
	 * The argument is not used here; getInstance stores the context after construction.
	 */
	private VideoPlayerManager(Context context) {
	}

	public static VideoPlayerManager getInstance(Context context) {
		if (null == instance) {
			instance = new VideoPlayerManager(context);
			// Set only on the first call, so every later PlayerManager is built with this first
			// context.
			instance.context = context;
		}

		return instance;
	}

	/**
	 * Returns a PlayerManager only when its createPlayer reports success, otherwise null, so
	 * callers must check for null. The manager is built with a PlayerConfig made from
	 * phoneOrientation.
	 */
	public PlayerManager createPlayer(PlayerFragment playerFragment, TextureView textureView, StreamingParamsDTO streamingParamsDTO, boolean phoneOrientation) {
		PlayerManager playerManager = new PlayerManager(context, new PlayerConfig(phoneOrientation), playerFragment);

		// Create the player
		boolean ok = playerManager.createPlayer(textureView, streamingParamsDTO);
		if (ok)
			return playerManager;
		else
			return null;
	}
}
