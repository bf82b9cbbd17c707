/*
 * Offers a popup of heatmap periods under the toolbar button. When a period is picked, the
 * camera's heatmap image for it is fetched through the shared Volley ImageLoader of
 * RestClientManager and shown in the fragment's heatmap view. The off item only hides that view.
 * Menu item ids double as indexes into PERIODS.
 */
package com.tellelin.android.player.managers;

import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.tellelin.android.R;
import com.tellelin.android.network.rest.RestClientManager;
import com.tellelin.android.player.PlayerFragment;

/**
 * Lays the camera's heatmap of a chosen period over the video. The menu item ids index PERIODS;
 * the last item hides the heatmap.
 */
public class HeatmapManager implements PopupMenu.OnMenuItemClickListener {
	private static final String TAG = HeatmapManager.class.getSimpleName();
	/**
	 * The URL values for the period query; PERIOD_NAMES must keep the same length and order.
	 */
	private static final String[] PERIODS = {"hour", "day"};
	private static final int[] PERIOD_NAMES = {R.string.heatmap_hour, R.string.heatmap_day};
	private final PlayerFragment playerFragment;

	public HeatmapManager(PlayerFragment playerFragment) {
		this.playerFragment = playerFragment;
	}

	public void displayPopupMenu(ImageButton heatmapBtn) {
		PopupMenu popupMenu = new PopupMenu(playerFragment.getActivity(), heatmapBtn);
		for (int i = 0; i < PERIODS.length; i++) {
			popupMenu.getMenu().add(Menu.NONE, i, i, PERIOD_NAMES[i]);
		}
		// The off item gets the id PERIODS.length (2), one past the last index, so onMenuItemClick
		// can spot it before it indexes PERIODS.
		popupMenu.getMenu().add(Menu.NONE, PERIODS.length, PERIODS.length, R.string.heatmap_off);
		popupMenu.setOnMenuItemClickListener(this);
		popupMenu.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Fetched before the request so the listener can capture it; the fragment's view must
		// still exist at click time.
		final ImageView heatmapView = playerFragment.getView().findViewById(R.id.player_heatmap_image);
		if (item.getItemId() == PERIODS.length) {
			heatmapView.setVisibility(View.GONE);
			return true;
		}

		RestClientManager restClientManager = RestClientManager.getInstance(playerFragment.getActivity().getApplicationContext());
		String url = restClientManager.getServerURL() + "/vms-portal/vms-api/v1/cameras/"
				+ playerFragment.getCamera().getCameraId() + "/heatmap?period=" + PERIODS[item.getItemId()];
		Log.v(TAG, "url for getting heatmap : " + url);

		restClientManager.getImageLoader().get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// An immediate answer without a bitmap only means the image is on its way.
				if (response.getBitmap() != null) {
					heatmapView.setImageBitmap(response.getBitmap());
					heatmapView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the view is left as it was, so a heatmap loaded earlier stays on
				// screen.
				Log.e(TAG, "Heatmap couldn't be retrieved", error);
			}
		});
		return true;
	}
}
