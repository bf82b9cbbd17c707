package com.tellelin.android.network.rest.responses.listeners;

import com.tellelin.android.data.AlarmZoneTO;

import java.util.List;

/**
 * Told a site's zones, and each zone as it is after an arm, disarm or schedule.
 */
public interface AlarmZonesListener {

    void handleGetZones(List<AlarmZoneTO> zones);

    void handleZoneStateChanged(AlarmZoneTO zone);
}
