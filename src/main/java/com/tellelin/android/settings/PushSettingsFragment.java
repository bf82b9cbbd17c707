/*
 * Shows the push switches from an XML preference screen, enables them by user role, and routes
 * user changes to the host activity or to PushManager. On creation it asks the backend for the
 * device's push settings and shows a loading state through the host. Each PushSettingsListener
 * callback ends that state, and synchronized settings are written into the item switches.
 * PushManager also finds this fragment by TAG to refresh its switches after registration or
 * unregistration. The host activity must implement OnSettingsFragmentInteraction.
 */
package com.tellelin.android.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tellelin.android.R;
import com.tellelin.android.common.CustomSwitchPreference;
import com.tellelin.android.csts.Csts;
import com.tellelin.android.data.PushSettingsDTO;
import com.tellelin.android.login.UserManager;
import com.tellelin.android.network.NetworkConnectivityManager;
import com.tellelin.android.push.PushManager;
import com.tellelin.android.push.PushSettingsListener;
import com.tellelin.android.ui.OkAlert;

import java.util.List;

public class PushSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, PushSettingsListener {

    private OnSettingsFragmentInteraction mListener;

    public static final String TAG = PushSettingsFragment.class.getSimpleName();

    private UserManager userManager;
    private PushManager pushManager;

    public PushSettingsFragment() {
    }

    public static PushSettingsFragment newInstance() {
        return new PushSettingsFragment();
    }

    private void bindAllPreferences() {

        List<Csts.VP_ROLE> roles = userManager.getRoles();
        SwitchPreference pushSwitch = (SwitchPreference)findPreference(getString(R.string.pref_push_enabled_key));
        // A switch that is already on stays usable even without an allowed role, so the user can
        // still turn it off; otherwise it is disabled. When the main switch fails this test, the
        // item switches are left untouched, with no change listener.
        if (pushSwitch.isChecked() || PushManager.isAllowedForPush(roles)) {
            pushSwitch.setOnPreferenceChangeListener(this);
            SwitchPreference itemSwitch = (SwitchPreference)findPreference(getString(R.string.pref_push_aid_detection_key));
            // Example: a user with only ROLE_VIEWER gets listeners on both item switches, since
            // ROLE_VIEWER is in both role lists.
            if (itemSwitch.isChecked() || PushManager.isAllowedForAidDetectionPush(roles)) {
                itemSwitch.setOnPreferenceChangeListener(this);
            } else {
                itemSwitch.setEnabled(false);
            }
            itemSwitch = (SwitchPreference)findPreference(getString(R.string.pref_push_cameras_status_key));
            if (itemSwitch.isChecked() || PushManager.isAllowedForCameraStatusPush(roles)) {
                itemSwitch.setOnPreferenceChangeListener(this);
            } else {
                itemSwitch.setEnabled(false);
            }
        } else {
            pushSwitch.setEnabled(false);
        }
    }

    private boolean isNetworkAvailable() {
        return NetworkConnectivityManager.isOnline(getActivity());
    }

    private void overwritePushSettings(PushSettingsDTO pushSettingsDTO) {
        // Only the two item switches are set here; the main switch keeps its state.
        SwitchPreference cameraPref = (SwitchPreference) findPreference(getString(R.string.pref_push_cameras_status_key));
        SwitchPreference detectionPref = (SwitchPreference) findPreference(getString(R.string.pref_push_aid_detection_key));
        // Listeners are off while the values are set, and this fragment is then set on both, even
        // on item switches that bindAllPreferences disabled; those stay disabled.
        cameraPref.setOnPreferenceChangeListener(null);
        detectionPref.setOnPreferenceChangeListener(null);
        cameraPref.setChecked(pushSettingsDTO.isCameraConnectionStatus());
        detectionPref.setChecked(pushSettingsDTO.isAidDetections());
        cameraPref.setOnPreferenceChangeListener(this);
        detectionPref.setOnPreferenceChangeListener(this);
    }

    private void toaster(int pResId, boolean pIsLong) {
        Toast.makeText(getActivity(), pResId, pIsLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any host that does not implement the interface makes attaching fail at once.
        if (activity instanceof OnSettingsFragmentInteraction) {
            mListener = (OnSettingsFragmentInteraction) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnSettingsFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userManager = UserManager.getInstance(getActivity());
        pushManager = PushManager.getInstance(getActivity());

        // Loads the switches with their stored values before bindAllPreferences reads their
        // checked state.
        addPreferencesFromResource(R.xml.push_preferences);
        bindAllPreferences();   // activate pn switches and/or disable them depending on local settings and roles

        // get push settings from remote when entering the push settings fragment
        if (isNetworkAvailable()) {
            // The loading state started here ends in whichever PushSettingsListener callback the
            // remote request triggers.
            mListener.onStartingLoading(R.string.updating_push_settings);
            pushManager.getRemoteDeviceSettings(this);
        } else {
            // Offline, the switches keep their stored values and no loading state is started.
            new OkAlert(getActivity(), R.string.no_network_connection, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_push_settings, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after the screen is left skip the host calls.
        mListener = null;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, final Object newValue) {

        // Only CustomSwitchPreference changes are checked; any other change is accepted.
        if (preference instanceof CustomSwitchPreference) {
            if (isNetworkAvailable()) {

                // The host activity handles the main switch and turns push on or off. Item
                // switches go to PushManager, which contacts the backend only when the value
                // differs from the stored one.
                if (preference.getKey().equals(getString(R.string.pref_push_enabled_key))) {
                    if ((boolean)newValue) {
                        mListener.onLocalPushSettingActivated();
                    }
                    else {
                        mListener.onLocalPushSettingDeactivated();
                    }
                } else {
                    pushManager.updateDeviceSettings(preference.getKey(), (Boolean) newValue, this);
                }
            }
            else {
                new OkAlert(getActivity(), R.string.no_network_connection, false);
                // Returning false rejects the change, so the switch keeps its state and nothing is
                // stored.
                return false;
            }
        }
        // Accepting lets the switch store its new value before any backend answer arrives.
        return true;
    }

    /**
     * Show the most up-to-date push settings in the preference switches
     * @param pushSettingsDTO remote push setting from backend
     * @param wasUpdated      boolean indicating whether local and remote settings had to be synchronized first
     */
    @Override
    public void onPushSettingsSynchronized(PushSettingsDTO pushSettingsDTO, boolean wasUpdated) {
        Log.d(TAG, "onPushSettingsSynchronized");
        if (mListener == null) return; // the screen was left before the answer came

        // Sets the item switches only; the main switch is left as it is.
        overwritePushSettings(pushSettingsDTO);

        mListener.onEndingLoading();
    }

    @Override
    public void onPushSettingsUpdateFailed(String prefKey) {
        // The switch stored the value when the change was accepted, so flipping it back also
        // restores the stored value; this runs even when the host is gone.
        Log.d(TAG, "onPushSettingsUpdateFailed");

        ((SwitchPreference) findPreference(prefKey)).setChecked(!((SwitchPreference) findPreference(prefKey)).isChecked());
        if (mListener == null) return;
        mListener.onEndingLoading();

        toaster(R.string.settings_update_failed_msg, false);
    }

    @Override
    public void onPushSettingsUpdateSuccessfully(PushSettingsDTO pushSettingsDTO) {
        Log.d(TAG, "onPushSettingsUpdateSuccessfully");

        // The switches already show and store the value that was sent, so only the loading state
        // ends.
        if (mListener != null) mListener.onEndingLoading();
    }

    @Override
    public void onRemotePushSettingsNotAccessible(PushSettingsDTO pushSettingsDTO) {
        Log.d(TAG, "onRemotePushSettingsNotAccessible");
        if (mListener == null) return;

        // The switches keep the values loaded from local storage.
        mListener.onEndingLoading();

        toaster(R.string.settings_remote_unavailable_msg, false);
    }

    public void tooglePushSettings(boolean push_enabled) {
        // Only the main switch changes, with its listener off during the change and this fragment
        // set again afterwards; setChecked also stores the value.
        SwitchPreference sw = (SwitchPreference) findPreference(getString(R.string.pref_push_enabled_key));
        sw.setOnPreferenceChangeListener(null);
        if (push_enabled) {
            sw.setChecked(true);
        } else {
            sw.setChecked(false);
        }
        sw.setOnPreferenceChangeListener(this);
    }

    public void updateLocalPushSettings(PushSettingsDTO pushSettingsDTO, long deviceId) {
        // The result comes back to this fragment through onPushSettingsSynchronized, which sets
        // the item switches.
        pushManager.updateLocalPushSettings(pushSettingsDTO, deviceId, this);
    }

    /**
     * Implemented by the host activity: the first two methods act on the main switch, and the last
     * two show and hide the loading state.
     */
    public interface OnSettingsFragmentInteraction {
        void onLocalPushSettingActivated();
        void onLocalPushSettingDeactivated();
        void onStartingLoading(int localId);
        void onEndingLoading();
    }
}
