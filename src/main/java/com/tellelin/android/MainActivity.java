package com.tellelin.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tellelin.android.data.AlarmZoneTO;
import com.tellelin.android.data.AlarmZonesSiteTO;
import com.tellelin.android.data.CameraTO;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.rest.asynctasks.AlarmZonesWSAsyncTasks;
import com.tellelin.android.network.rest.asynctasks.CameraListWSAsyncTask;
import com.tellelin.android.network.rest.responses.listeners.AlarmSitesListener;
import com.tellelin.android.network.rest.responses.listeners.AlarmZonesListener;
import com.tellelin.android.network.rest.responses.listeners.GetCameraListListener;
import com.tellelin.android.player.PlayerActivity;
import com.tellelin.android.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera list. With no valid user the first request's getServerURL clears the data and
 * restarts this screen with EXTRA_EXIT, on which it finishes.
 */
public class MainActivity extends Activity implements GetCameraListListener, AlarmSitesListener, AlarmZonesListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    public static final String EXTRA_EXIT = "exit";

    private CameraListWSAsyncTask cameraListWSAsyncTask;
    private AlarmZonesWSAsyncTasks alarmZonesWSAsyncTasks;
    private ArrayAdapter<String> cameraAdapter;
    private final List<CameraTO> cameras = new ArrayList<>();
    private final List<AlarmZoneTO> zones = new ArrayList<>();
    private ArrayAdapter<String> zoneAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(EXTRA_EXIT, false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        cameraAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView cameraList = findViewById(R.id.camera_list);
        cameraList.setAdapter(cameraAdapter);
        cameraList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.putExtra(PlayerActivity.EXTRA_CAMERA, cameras.get(position));
            startActivity(intent);
        });

        alarmZonesWSAsyncTasks = new AlarmZonesWSAsyncTasks(this);
        cameraListWSAsyncTask = new CameraListWSAsyncTask(this);
        cameraListWSAsyncTask.getCameraList(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraListWSAsyncTask != null) {
            ((VPApplication) getApplication()).getNetworkStateReceiver().removeListener(cameraListWSAsyncTask);
            cameraListWSAsyncTask.cancelTasks();
            alarmZonesWSAsyncTasks.cancelTasks();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_push_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.menu_alarm_zones) {
            // The sites are those of the user's main organization.
            long organizationId = UserManager.getInstance(this).getCurrentUser().getMainOrganization().getOrganizationId();
            alarmZonesWSAsyncTasks.getSites(organizationId, this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCameraListRetrievedSuccessfully(List<CameraTO> cameraList) {
        Log.v(TAG, "onCameraListRetrievedSuccessfully : " + cameraList.size());
        findViewById(R.id.camera_list_message).setVisibility(View.GONE);
        cameras.clear();
        cameras.addAll(cameraList);
        cameraAdapter.clear();
        for (CameraTO camera : cameraList) {
            cameraAdapter.add(camera.getCameraName());
        }
    }

    @Override
    public void onCameraListRetrievedFailure(int resId) {
        Log.v(TAG, "onCameraListRetrievedFailure");
        TextView message = findViewById(R.id.camera_list_message);
        message.setText(resId);
        message.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleGetSites(List<AlarmZonesSiteTO> sites) {
        String[] names = new String[sites.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = sites.get(i).getName();
        }
        new AlertDialog.Builder(this).setTitle(R.string.alarm_zones)
                .setItems(names, (dialog, which) -> alarmZonesWSAsyncTasks.getZones(sites.get(which).getSiteId(), this))
                .show();
    }

    @Override
    public void handleGetZones(List<AlarmZoneTO> zoneList) {
        zones.clear();
        zones.addAll(zoneList);
        zoneAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, zoneRows());
        new AlertDialog.Builder(this).setTitle(R.string.alarm_zones)
                .setAdapter(zoneAdapter, null)
                .show()
                .getListView().setOnItemClickListener((parent, view, position, id) -> showZoneActions(zones.get(position)));
    }

    @Override
    public void handleZoneStateChanged(AlarmZoneTO zone) {
        for (int i = 0; i < zones.size(); i++) {
            if (zones.get(i).getZoneId() == zone.getZoneId()) {
                zones.set(i, zone);
            }
        }
        zoneAdapter.clear();
        zoneAdapter.addAll(zoneRows());
    }

    private List<String> zoneRows() {
        List<String> rows = new ArrayList<>();
        for (AlarmZoneTO zone : zones) {
            rows.add(zone.getName() + " - " + zone.getState());
        }
        return rows;
    }

    private void showZoneActions(AlarmZoneTO zone) {
        String[] actions = {getString(R.string.arm), getString(R.string.disarm), getString(R.string.on_schedule)};
        new AlertDialog.Builder(this).setTitle(zone.getName())
                .setItems(actions, (dialog, which) -> {
                    if (which == 0) {
                        alarmZonesWSAsyncTasks.armZone(zone.getZoneId(), this);
                    } else if (which == 1) {
                        alarmZonesWSAsyncTasks.disarmZone(zone.getZoneId(), this);
                    } else {
                        alarmZonesWSAsyncTasks.scheduleZone(zone.getZoneId(), this);
                    }
                })
                .show();
    }
}
