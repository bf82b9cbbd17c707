package com.tellelin.android.player.managers;

import android.view.View;
import android.widget.TextView;

import com.tellelin.android.R;
import com.tellelin.android.data.OverlayTO;
import com.tellelin.android.player.PlayerFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows overlay texts over the video while the timeline time lies between an overlay's begin and
 * end dates (both included). Overlays wait in overlaysToLoad until their begin, then stay in
 * loadedOverlays until their end has passed.
 */
public class OverlayManager {
	private final PlayerFragment playerFragment;
	private final List<OverlayTO> overlaysToLoad = new ArrayList<>();
	private final List<OverlayTO> loadedOverlays = new ArrayList<>();

	public OverlayManager(PlayerFragment playerFragment) {
		this.playerFragment = playerFragment;
	}

	/**
	 * Replaces every overlay, shown or waiting, with the given ones.
	 */
	public void setOverlaysToLoad(List<OverlayTO> overlays) {
		overlaysToLoad.clear();
		overlaysToLoad.addAll(overlays);
		loadedOverlays.clear();
	}

	public void loadNextOverlay(long currentTime) {
		Iterator<OverlayTO> iterator = overlaysToLoad.iterator();
		while (iterator.hasNext()) {
			OverlayTO overlay = iterator.next();
			if (overlay.getBeginDate() <= currentTime) {
				loadedOverlays.add(overlay);
				iterator.remove();
			}
		}
	}

	/**
	 * Drops the overlays that ended and shows the others' texts, one a line; the view is hidden
	 * when none is left.
	 */
	public void updateOverlays(long currentTime) {
		StringBuilder text = new StringBuilder();
		Iterator<OverlayTO> iterator = loadedOverlays.iterator();
		while (iterator.hasNext()) {
			OverlayTO overlay = iterator.next();
			if (overlay.getEndDate() < currentTime) {
				iterator.remove();
			} else {
				text.append(text.length() > 0 ? "\n" : "").append(overlay.getText());
			}
		}

		TextView overlayView = playerFragment.getView().findViewById(R.id.player_overlay_text);
		overlayView.setText(text);
		overlayView.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
