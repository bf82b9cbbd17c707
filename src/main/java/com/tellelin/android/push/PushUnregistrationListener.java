package com.tellelin.android.push;

/**
 * Answer of the device unregistration from push.
 */
public interface PushUnregistrationListener {
    void onUnregisterPushDeviceDoneSuccessfully();
    void onUnregisterPushDeviceError();
}
