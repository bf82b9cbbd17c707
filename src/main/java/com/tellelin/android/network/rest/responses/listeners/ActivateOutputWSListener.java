package com.tellelin.android.network.rest.responses.listeners;

/**
 * Told whether a camera's output was activated.
 */
public interface ActivateOutputWSListener {

    void onOutputActivatedSuccesfully();

    void onOutputActivatedFailure();
}
