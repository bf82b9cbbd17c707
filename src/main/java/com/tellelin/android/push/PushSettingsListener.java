package com.tellelin.android.push;

import com.tellelin.android.data.PushSettingsDTO;

/**
 * Answers of the push settings calls to the backend.
 */
public interface PushSettingsListener {
    void onPushSettingsSynchronized(PushSettingsDTO dto, boolean wasUpdated);
    void onPushSettingsUpdateFailed(String prefKey);
    void onPushSettingsUpdateSuccessfully(PushSettingsDTO dto);
    void onRemotePushSettingsNotAccessible(PushSettingsDTO dto);
}
