package com.tellelin.android.network.rest.responses.listeners;

import com.tellelin.android.data.AttendanceInfo;

/**
 * Told a location's attendance now, or that it could not be had.
 */
public interface RealtimeAttendanceInfoWSListener {

    void onGetRealTimeDataSuccessfully(AttendanceInfo info);

    void onGetRealTimeDataFailure();
}
