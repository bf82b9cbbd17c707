/*
 * Stores push and connection preferences in the app's default SharedPreferences behind one shared
 * instance. Push state is four values written together: the enabled flag, the backend device ID
 * and the two item flags, with the first two derived from the item flags on each write. Reads fall
 * back to false or 0 when a value was never written.
 */
package com.tellelin.android.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tellelin.android.R;
import com.tellelin.android.data.PushSettingsDTO;

public class PreferencesManager {
    private static final String TAG_LOGS = "PreferencesManager";

    /**************************
     **    Singleton part    **
     **************************/

    private static PreferencesManager instance;
    /**
     * Context of the first getInstance call; methods without a context argument use it, and those
     * with one use the argument.
     */
    private Context context;

    private PreferencesManager() {

    }

    /**
     * The first call creates the instance; later arguments are ignored.
     */
    public static PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager();
            instance.context = context;
        }
        return instance;
    }

    /**************************
     **    Push Settings    **
     **************************/

    /**
     * Do not use this key to get the deviceID !!!
     * Rather use the PushManager getter getDeviceId()
     */
    private static final String SP_PUSH_DEVICE_ID_KEY = "PUSH_DEVICE_ID_KEY";


    /**
     * get VP database device ID of the smartphone
     */
    public long getDeviceId() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Gives 0 when nothing was stored, while the writes below store -1 for no device;
        // PushManager treats any value not above 0 as unregistered.
        return sp.getLong(SP_PUSH_DEVICE_ID_KEY, 0);
    }


    /**
     * get PushSettingsDTO representing the user's preferences regarding push notifications
     */
    public PushSettingsDTO getLocalPushSettings(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A new object on each call, with both items false when never stored.
        PushSettingsDTO pushSettingsDTO = new PushSettingsDTO();
        pushSettingsDTO.setCameraConnectionStatus(sharedPreferences.getBoolean(context.getString(R.string.pref_push_cameras_status_key), false));
        pushSettingsDTO.setAidDetections(sharedPreferences.getBoolean(context.getString(R.string.pref_push_aid_detection_key), false));
        return pushSettingsDTO;
    }

    public boolean isPushEnabled() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(context.getString(R.string.pref_push_enabled_key), false);
    }

    public void setLocalPushSettings(Context context, PushSettingsDTO pushSettingsDTO, long deviceId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Push counts as on when at least one item is on. Example: camera false, detection true
        // and ID 42 store enabled true and ID 42; both false store enabled false and ID -1,
        // whatever ID was passed.
        boolean isPushActive = pushSettingsDTO.isCameraConnectionStatus() || pushSettingsDTO.isAidDetections();

        // apply writes all four values in one edit: the in-memory values change at once, and the
        // disk write happens in the background.
        sharedPreferences.edit()
                .putBoolean(context.getString(R.string.pref_push_enabled_key), isPushActive)
                .putLong(SP_PUSH_DEVICE_ID_KEY, isPushActive ? deviceId : -1)
                .putBoolean(context.getString(R.string.pref_push_cameras_status_key), pushSettingsDTO.isCameraConnectionStatus())
                .putBoolean(context.getString(R.string.pref_push_aid_detection_key), pushSettingsDTO.isAidDetections())
                .apply();
    }

    public void restorePushSettings(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Stores the same four values that setLocalPushSettings stores with both items off.
        sharedPreferences.edit()
                .putBoolean(context.getString(R.string.pref_push_enabled_key), false)
                .putLong(SP_PUSH_DEVICE_ID_KEY, -1)
                .putBoolean(context.getString(R.string.pref_push_cameras_status_key), false)
                .putBoolean(context.getString(R.string.pref_push_aid_detection_key), false)
                .apply();
    }

    /*****************************
     ** Preferences (all others) *
     ****************************/

     public String getDirectAccessType() {
         SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
         // Falls back to the default connection type resource when nothing is stored.
         return preferences.getString(context.getString(R.string.pref_directaccess_key), context.getResources().getString(R.string.default_pref_connection_type));
     }

    public void restoreOtherSettings() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // With the key removed, getDirectAccessType returns the default again.
        sharedPreferences.edit()
            .remove(context.getString(R.string.pref_directaccess_key))
            .apply();
    }
}
