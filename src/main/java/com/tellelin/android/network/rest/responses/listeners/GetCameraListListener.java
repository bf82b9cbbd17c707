package com.tellelin.android.network.rest.responses.listeners;

import com.tellelin.android.data.CameraTO;

import java.util.List;

/**
 * Told the camera list, or the string resource of why it could not be had.
 */
public interface GetCameraListListener {

    void onCameraListRetrievedSuccessfully(List<CameraTO> cameras);

    void onCameraListRetrievedFailure(int resId);
}
