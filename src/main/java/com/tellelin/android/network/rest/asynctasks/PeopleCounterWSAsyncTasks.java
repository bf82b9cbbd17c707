/*
 * Supplies the base attendance class with the realtime endpoint and parser for one location.
 * Example: server URL S and locationId 7 give
 * "S/vms-portal/vms-api/v1/attendance/locations/7/realtime".
 */
package com.tellelin.android.network.rest.asynctasks;

import android.content.Context;

import com.tellelin.android.data.AttendanceInfo;
import com.tellelin.android.network.rest.parsers.PlayerWSParsers;

/**
 * Realtime attendance of one location, as the people counter shows it.
 */
public class PeopleCounterWSAsyncTasks extends BaseAttendanceWSAsyncTasks {

    public PeopleCounterWSAsyncTasks(Context context) {
        super(context);
    }

    @Override
    protected String getRequestUrl(String serverUrl, long locationId) {
        return serverUrl + "/vms-portal/vms-api/v1/attendance/locations/" + locationId + "/realtime";
    }

    @Override
    protected AttendanceInfo parseResponse(String result) {
        // Null when the body lacks locationId, count or capacity.
        return PlayerWSParsers.parseAttendanceInfoResponse(result);
    }
}
