package com.tellelin.android.player;

/**
 * Receives the results of the start and stop recording web-service calls.
 */
public interface RecordingServiceListener {
    void handleRecordStart(boolean ok);

    void handleRecordStop(boolean ok);
}
