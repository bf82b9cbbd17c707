package com.tellelin.android.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.tellelin.android.push.PushManager;

/**
 * Hosts the push settings screen. Turning push on registers the device's push token with the
 * backend, turning it off unregisters the device.
 */
public class SettingsActivity extends Activity implements PushSettingsFragment.OnSettingsFragmentInteraction {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a re-creation the fragment manager restores the fragment itself
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, PushSettingsFragment.newInstance(), PushSettingsFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onLocalPushSettingActivated() {
        Log.v(TAG, "onLocalPushSettingActivated");

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                PushManager.getInstance(this).registerToBackend(task.getResult(), this);
            } else {
                Log.v(TAG, "Push token couldn't be retrieved");
            }
        });
    }

    @Override
    public void onLocalPushSettingDeactivated() {
        Log.v(TAG, "onLocalPushSettingDeactivated");

        PushManager.getInstance(this).unregisterFromPush(this);
    }

    @Override
    public void onStartingLoading(int localId) {
        onEndingLoading();
        progressDialog = ProgressDialog.show(this, null, getString(localId), true, false);
    }

    /**
     * Also called after an item update, for which no loading was shown.
     */
    @Override
    public void onEndingLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
