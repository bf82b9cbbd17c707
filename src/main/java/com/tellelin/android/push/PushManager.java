/*
 * Keeps the phone's push registration with the backend and the locally stored push choices in
 * step. Role checks decide which push kinds a user may switch on. Registering, unregistering and
 * item updates go out through one shared PushWSAsyncTasks. Their answers come back in listeners
 * that write settings through PreferencesManager and, when an activity is given, refresh the
 * PushSettingsFragment found in it by tag. The stored device ID links these steps: a positive ID
 * marks a device the backend knows, while 0 or -1 means none. Instance methods rely on the state
 * that getInstance sets up.
 */
package com.tellelin.android.push;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tellelin.android.R;
import com.tellelin.android.csts.Csts;
import com.tellelin.android.data.MobileDeviceTO;
import com.tellelin.android.data.PushSettingsDTO;
import com.tellelin.android.network.rest.asynctasks.PushWSAsyncTasks;
import com.tellelin.android.settings.PreferencesManager;
import com.tellelin.android.settings.PushSettingsFragment;

import java.util.Arrays;
import java.util.List;

public class PushManager {

    public static final String ITEM_CAMERA_DOWN = "camera_down";
    public static final String ITEM_CAMERA_EDGE_ERROR = "camera_edge_storage_error";
    public static final String ITEM_CAMERA_EDGE_OK = "camera_edge_storage_ok";
    public static final String ITEM_CAMERA_UP = "camera_up";
    public static final String ITEM_GENERIC_AID = "generic_aid";

    /**
     * The static block below fills these lists once; a user may use a push kind when any one of
     * their roles appears in the matching list.
     */
    private static List<Csts.VP_ROLE> RoleAllowedForCameraStatusPush;
    private static List<Csts.VP_ROLE> RoleAllowedForAidDetectionPush;
    private static List<Csts.VP_ROLE> RoleAllowedForPush;

    private static final String TAG = "PushManager";

    /**************************
     **    Singleton part    **
     **************************/

    private static PushManager instance;
    /**
     * Static and built only on the first getInstance call, with that call's context, so every
     * backend call below depends on getInstance having run.
     */
    private static PushWSAsyncTasks pushWSAsyncTasks;

    /**
     * Context from the first getInstance call; later calls with another context do not replace it,
     * and the listeners below show toasts and read preferences through it.
     */
    private Context context;
    private PreferencesManager preferencesManager;

    private PushManager() {
    }

    /**
     * Creates the single instance, its web service tasks and its preferences manager on the first
     * call only; after that the argument is ignored and the same instance is returned.
     */
    public static PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
            pushWSAsyncTasks = new PushWSAsyncTasks(context);
            instance.context = context;
            instance.preferencesManager = PreferencesManager.getInstance(context);
        }

        return instance;
    }

    /**********************************
     **    Video Protector Settings   **
     **********************************/

    static {
        RoleAllowedForPush = Arrays.asList(Csts.VP_ROLE.ROLE_OPERATOR, Csts.VP_ROLE.ROLE_VIEWER);
        RoleAllowedForAidDetectionPush = Arrays.asList(Csts.VP_ROLE.ROLE_OPERATOR, Csts.VP_ROLE.ROLE_VIEWER);
        // Shares the very same list object as RoleAllowedForPush, so camera status push follows
        // the general push roles exactly.
        RoleAllowedForCameraStatusPush = RoleAllowedForPush;
    }

    /**
     * Returns true as soon as one allowed role is found in roles, and false for an empty list.
     * Example: roles [ROLE_VIEWER] match the second entry and give true.
     */
    public static boolean isAllowedForAidDetectionPush(List<Csts.VP_ROLE> roles) {
        for (Csts.VP_ROLE role : RoleAllowedForAidDetectionPush) {
            if (roles.contains(role))
                return true;
        }
        return false;
    }

    public static boolean isAllowedForCameraStatusPush(List<Csts.VP_ROLE> roles) {
        for (Csts.VP_ROLE role : RoleAllowedForCameraStatusPush) {
            if (roles.contains(role))
                return true;
        }
        return false;
    }

    /**
     * A null roles list yields false.
     */
    public static boolean isAllowedForPush(List<Csts.VP_ROLE> roles) {
        if (roles != null) {
            for (Csts.VP_ROLE role : RoleAllowedForPush) {
                if (roles.contains(role))
                    return true;
            }
        }

        return false;
    }

    /**
     * @return VP database device ID of the smartphone
     */
    public long getDeviceId() {
        // The stored ID is 0 when none was ever stored, and -1 after push was turned off or reset
        // through PreferencesManager.
        return preferencesManager.getDeviceId();
    }

    /**
     * @return PushSettingsDTO representing the user's preferences regarding push notifications
     */
    public PushSettingsDTO getLocalDeviceSettings() {
        // Built anew from SharedPreferences on each call, so changes to the returned object are
        // kept only if passed to setLocalPushSettings.
        return preferencesManager.getLocalPushSettings(context);
    }

    /**
     * Get push device settings from backend
     *
     * @param listener PushSettingsListener object
     */
    public void getRemoteDeviceSettings(PushSettingsListener listener) {
        // The backend answer arrives later in listener; the stored device ID is sent as it is,
        // even when it is 0 or -1.
        pushWSAsyncTasks.getPushDeviceRemote(getDeviceId(), listener);
    }

    public boolean isPushEnabled() {
        return preferencesManager.isPushEnabled();
    }

    /**
     * Register the device to the backend for receiving push notifications
     *
     * @param token    push registration token
     * @param activity Activity requesting for this push registration
     */
    public void registerToBackend(String token, @Nullable Activity activity) {

        // The listener built depends on whether an activity is given: only the activity variant
        // shows progress and touches the settings screen.
        PushRegistrationListener pushRegistrationListener = null;
        final ProgressDialog progressDialog;

        // a progress dialog is only shown when an activity is given
        if (activity != null) {
            // Indeterminate and not cancelable, so the user waits until one of the two callbacks
            // below dismisses it.
            progressDialog = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.updating_push_settings), true, false);

            pushRegistrationListener = new PushRegistrationListener() {
                @Override
                public void onPushRegistrationSuccess(MobileDeviceTO mdto) {

                    Log.d(TAG, "onPushRegistrationSuccess");

                    /**
                     *  Store the registered push settings in SharedPreferences
                     */
                    PreferencesManager pm = PreferencesManager.getInstance(context);
                    // Stores the backend's item flags and device ID; PreferencesManager derives
                    // the push enabled flag from them and keeps the ID only when at least one item
                    // is on.
                    pm.setLocalPushSettings(context, mdto.toPushSettingsDTO(), mdto.getDeviceId());

                    // The screen's item switches show what was registered
                    PushSettingsFragment fragment = settingsFragment(activity);
                    if (fragment != null) {
                        // Goes through updateLocalPushSettings with the settings just stored, so
                        // the fragment's switches are set from them in onPushSettingsSynchronized.
                        fragment.updateLocalPushSettings(mdto.toPushSettingsDTO(), mdto.getDeviceId());
                    }

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onPushRegistrationFailure() {

                    Log.d(TAG, "onPushRegistrationFailure");

                    /**
                     * Forward notification to user
                     */
                    Toast.makeText(context, R.string.register_for_pn_failed, Toast.LENGTH_LONG).show();

                    // The main switch goes back off, and with it the stored push state
                    PushSettingsFragment fragment = settingsFragment(activity);
                    if (fragment != null) {
                        fragment.tooglePushSettings(false);
                    }

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            };
        } else {
            // Without an activity, no dialog or screen is touched: success only stores the
            // settings, and failure only shows a toast through the stored context.
            pushRegistrationListener = new PushRegistrationListener() {
                @Override
                public void onPushRegistrationSuccess(MobileDeviceTO mdto) {

                    Log.d(TAG, "onPushRegistrationSuccess");

                    /**
                     *  Store the registered push settings in SharedPreferences
                     */
                    PreferencesManager pm = PreferencesManager.getInstance(context);
                    pm.setLocalPushSettings(context, mdto.toPushSettingsDTO(), mdto.getDeviceId());

                }

                @Override
                public void onPushRegistrationFailure() {

                    Log.d(TAG, "onPushRegistrationFailure");

                    /**
                     * Forward notification to user
                     */
                    Toast.makeText(context, R.string.register_for_pn_failed, Toast.LENGTH_LONG).show();
                }
            };
        }

        // A positive stored ID means the backend already knows the device, so its current local
        // item choices go along with the token. Example: ID 42 sends 42 and the stored flags; ID
        // -1 after a reset is sent as 0 with null settings.
        long deviceId = getDeviceId();
        PushSettingsDTO pushSettingsDTO = null;
        if (deviceId > 0) {
            pushSettingsDTO = getLocalDeviceSettings();
        } else {
            deviceId = 0;
        }

        // Returns at once; the result reaches the listener chosen above.
        pushWSAsyncTasks.registerDevice(deviceId, token, pushSettingsDTO, pushRegistrationListener);
    }

    /**
     * The push settings screen that the activity holds, or null.
     */
    private static PushSettingsFragment settingsFragment(Activity activity) {
        // Uses the framework FragmentManager, which matches the PreferenceFragment base of
        // PushSettingsFragment; the cast takes any fragment under that tag to be a
        // PushSettingsFragment.
        return (PushSettingsFragment) activity.getFragmentManager().findFragmentByTag(PushSettingsFragment.TAG);
    }

    public void restoreDefaultSettings() {
        // The request goes out before the reset so that it still reads the stored device ID, which
        // restorePushSettings sets to -1. No listener is passed, so the outcome is not reported.
        if (isPushEnabled())
            unregisterFromPush(null);
        // Runs right after the request is sent, without waiting for the backend, so local settings
        // are off whatever the backend answers.
        preferencesManager.restorePushSettings(context);
    }

    public void unregisterFromPush(@Nullable final Activity activity) {
        // Stays null when no activity is given, and that null is handed to unregisterDevice.
        PushUnregistrationListener onPushUnregistration = null;
        final ProgressDialog progressDialog;

        if (activity != null) {
            progressDialog = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.updating_push_settings), true, false);

            onPushUnregistration = new PushUnregistrationListener() {
                @Override
                public void onUnregisterPushDeviceDoneSuccessfully() {
                    // The screen's item switches show the reset settings (all off)
                    PushSettingsFragment fragment = settingsFragment(activity);
                    if (fragment != null) {
                        // Rereads the stored settings and ID and passes them through
                        // updateLocalPushSettings, which reports them to the fragment's switches.
                        fragment.updateLocalPushSettings(getLocalDeviceSettings(), getDeviceId());
                    }

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onUnregisterPushDeviceError() {

                    PreferencesManager preferencesManager = PreferencesManager.getInstance(activity);

                    // Writes the current local flags back with the current ID, which also
                    // recomputes the stored push enabled flag and ID from those flags.
                    preferencesManager.setLocalPushSettings(activity, preferencesManager.getLocalPushSettings(activity), getDeviceId());

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(activity, R.string.unregister_for_pn_failed, Toast.LENGTH_LONG).show();

                    // Restarting the activity with its own intent rebuilds the settings screen
                    // from the stored preferences.
                    activity.finish();
                    activity.startActivity(activity.getIntent());
                }
            };
        }
        // The device ID is read now, before any listener runs.
        pushWSAsyncTasks.unregisterDevice(getDeviceId(), onPushUnregistration);
    }

    /**
     * wrapper for updatePushSetting
     *
     * @param prefKey    preference key
     * @param value      preference new value
     * @param listener   PushSettingsListener object
     */
    public void updateDeviceSettings(String prefKey, boolean value, PushSettingsListener listener) {
        // currentSetting stays null unless prefKey matches one of the two item keys.
        Boolean currentSetting = null;
        PushSettingsDTO pushSettingsDTO;

        // When called from onPreferenceChange, the switch has not yet stored its new value, so
        // this DTO still holds the old one.
        pushSettingsDTO = getLocalDeviceSettings();
        if (prefKey != null) {
            if (prefKey.equals(context.getString(R.string.pref_push_cameras_status_key))) {
                // Keeps the stored value before the DTO is overwritten.
                currentSetting = pushSettingsDTO.isCameraConnectionStatus();
                pushSettingsDTO.setCameraConnectionStatus(value);
            } else if (prefKey.equals(context.getString(R.string.pref_push_aid_detection_key))) {
                currentSetting = pushSettingsDTO.isAidDetections();
                pushSettingsDTO.setAidDetections(value);
            }
            if (currentSetting != null && currentSetting.booleanValue() != value) { // an unmapped key leaves currentSetting null and sends nothing
                // Sent only when the value really changes. Example: stored camera status false and
                // value true send a DTO with camera status true and detection unchanged, while
                // value false sends nothing. The DTO is not stored here.
                pushWSAsyncTasks.updatePushSetting(getDeviceId(), prefKey, pushSettingsDTO, listener);
            }
        }
    }

    /**
     * Ensure local push settings are consistent with remote settings
     *
     * @param pushSettingsDTO the latest version of push settings
     * @param deviceId        VP database device ID of the smartphone
     * @param listener        PushSettingsListener object
     */
    public void updateLocalPushSettings(PushSettingsDTO pushSettingsDTO, long deviceId, PushSettingsListener listener) {
        // Read anew from storage and compared with the remote settings through
        // PushSettingsDTO.equals.
        PushSettingsDTO localPushSettings = preferencesManager.getLocalPushSettings(context);

        if (localPushSettings != null && localPushSettings.equals(pushSettingsDTO)) {
            // Local and remote push settings are consistent, nothing to apply
            if (listener != null) {
                listener.onPushSettingsSynchronized(pushSettingsDTO, false);
            }
        } else {
            // Local push settings aren't synchronized, correct them to match remote settings
            preferencesManager.setLocalPushSettings(context, pushSettingsDTO, deviceId);
            // The remote settings are stored before the listener runs, and true tells it that a
            // write happened.
            if (listener != null) {
                listener.onPushSettingsSynchronized(pushSettingsDTO, true);
            }
        }
    }
}
