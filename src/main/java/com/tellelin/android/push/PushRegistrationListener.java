package com.tellelin.android.push;

import com.tellelin.android.data.MobileDeviceTO;

/**
 * Answer of the device registration for push.
 */
public interface PushRegistrationListener {
    void onPushRegistrationSuccess(MobileDeviceTO mdto);
    void onPushRegistrationFailure();
}
