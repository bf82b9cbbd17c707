/*
 * Owns one RTSPClient on behalf of the fragment. createPlayer builds it from the camera's playback
 * URL and the streaming params, then starts it once the TextureView's surface exists. pause and
 * resume are passed on only when the state really changes, and release stops the client and nulls
 * it. rtspClient doubles as the "still playing" flag checked by the main-thread callbacks.
 * Reported video sizes resize the TextureView through fitVideo.
 */
package com.tellelin.android.player.managers;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanvirel.sfx100.RTSPClient;
import com.tellelin.android.data.PlayBackUrlTO;
import com.tellelin.android.data.StreamingParamsDTO;
import com.tellelin.android.player.PlayerFragment;
import com.tellelin.android.player.player.PlayerConfig;

/**
 * Plays the fragment's camera on a TextureView through an RTSPClient. The client calls its
 * listener from its own thread; every call is posted to the main thread and dropped once the
 * player is released.
 */
public class PlayerManager implements TextureView.SurfaceTextureListener, RTSPClient.Listener {
	private static final String TAG = PlayerManager.class.getSimpleName();
	private final Context context;
	private final PlayerConfig playerConfig;
	private final PlayerFragment playerFragment;
	/**
	 * Bound to the main looper, so posted work can touch views.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private TextureView textureView;
	private RTSPClient rtspClient;
	/**
	 * Starts false; it keeps a repeated pause or resume from reaching the client twice.
	 */
	private boolean paused;

	public PlayerManager(Context context, PlayerConfig playerConfig, PlayerFragment playerFragment) {
		this.context = context;
		this.playerConfig = playerConfig;
		this.playerFragment = playerFragment;
	}

	/**
	 * False when the camera has no playback URL. Otherwise the client starts as soon as the
	 * texture's surface exists, which may be now.
	 */
	public boolean createPlayer(TextureView textureView, StreamingParamsDTO streamingParamsDTO) {
		PlayBackUrlTO playBackUrl = playerFragment.getCamera().getPlayBackUrl();
		if (playBackUrl == null || playBackUrl.getUrl() == null) {
			Log.v(TAG, "No playback URL");
			return false;
		}

		this.textureView = textureView;
		// The client must exist before the surface callback is registered, because
		// onSurfaceTextureAvailable only starts a non-null client.
		rtspClient = new RTSPClient(playBackUrl.getUrl(), streamingParamsDTO.isRtspOverHttp(), streamingParamsDTO.getPort());
		textureView.setSurfaceTextureListener(this);
		// When the surface already exists, the view will not call the listener again for it, so
		// the start is triggered here by hand.
		if (textureView.isAvailable()) {
			onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
		}
		return true;
	}

	public void pause() {
		if (rtspClient != null && !paused) {
			paused = true;
			rtspClient.pause();
		}
	}

	public void resume() {
		if (rtspClient != null && paused) {
			paused = false;
			rtspClient.resume();
		}
	}

	public void release() {
		if (rtspClient != null) {
			rtspClient.stop();
			// Nulling the client makes a second release a no-op and makes postIfPlaying drop late
			// callbacks.
			rtspClient = null;
		}
	}

	/**
	 * Keeps the video's aspect. Upright, the video takes the screen's width; otherwise it fits the
	 * whole screen.
	 */
	private void fitVideo(int width, int height) {
		DisplayMetrics metrics = textureView.getResources().getDisplayMetrics();
		// Example with a 320x240 video: upright on a 1080x1920 screen, scale is 3.375, giving
		// 1080x810. On a 1920x1080 screen, the width allows 6 and the height 4.5, so min picks 4.5
		// and gives 1440x1080.
		float scale = (float) metrics.widthPixels / width;
		if (!playerConfig.isPhoneOrientation()) {
			scale = Math.min(scale, (float) metrics.heightPixels / height);
		}
		ViewGroup.LayoutParams params = textureView.getLayoutParams();
		params.width = Math.round(width * scale);
		params.height = Math.round(height * scale);
		textureView.setLayoutParams(params);
	}

	private void postIfPlaying(final Runnable runnable) {
		mainHandler.post(() -> {
			// Checked when the runnable runs on the main thread, not when it is posted, so work
			// queued before release is skipped.
			if (rtspClient != null) {
				runnable.run();
			}
		});
	}

	@Override
	public void onVideoSize(final int width, final int height) {
		Log.v(TAG, "Video size : " + width + "x" + height);
		postIfPlaying(() -> fitVideo(width, height));
	}

	@Override
	public void onTick(final long tick) {
		postIfPlaying(() -> playerFragment.onPlayerTick(tick));
	}

	@Override
	public void onError(final String message) {
		Log.e(TAG, "Player error : " + message);
		postIfPlaying(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		if (rtspClient != null) {
			// A new Surface wraps each SurfaceTexture that becomes available.
			rtspClient.start(new Surface(surfaceTexture), this);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}
}
