package com.tellelin.android.player.peopleCounter;

import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.tellelin.android.R;
import com.tellelin.android.data.AttendanceInfo;
import com.tellelin.android.network.rest.asynctasks.PeopleCounterWSAsyncTasks;
import com.tellelin.android.network.rest.responses.listeners.RealtimeAttendanceInfoWSListener;
import com.tellelin.android.player.PlayerFragment;

/**
 * Shows the realtime attendance of the camera's location in a popup under the button. A counting
 * camera is its own location, so its id is the location id.
 */
public class PeopleCounterManager implements RealtimeAttendanceInfoWSListener {
    private final PlayerFragment playerFragment;
    private ImageButton peopleCounterBtn;

    public PeopleCounterManager(PlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    public void displayPopupMenu(ImageButton peopleCounterBtn) {
        this.peopleCounterBtn = peopleCounterBtn;
        new PeopleCounterWSAsyncTasks(playerFragment.getActivity().getApplicationContext())
                .getRealTimeData(playerFragment.getCamera().getCameraId(), this);
    }

    @Override
    public void onGetRealTimeDataSuccessfully(AttendanceInfo info) {
        // The answer may come after the screen was left.
        if (playerFragment.isAdded()) {
            PopupMenu popupMenu = new PopupMenu(playerFragment.getActivity(), peopleCounterBtn);
            popupMenu.getMenu().add(playerFragment.getString(R.string.people_counter_count, info.getCount(), info.getCapacity()));
            popupMenu.show();
        }
    }

    @Override
    public void onGetRealTimeDataFailure() {
        if (playerFragment.isAdded()) {
            Toast.makeText(playerFragment.getActivity(), R.string.people_counter_failure, Toast.LENGTH_LONG).show();
        }
    }
}
