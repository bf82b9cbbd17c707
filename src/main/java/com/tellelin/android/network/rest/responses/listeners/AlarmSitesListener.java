package com.tellelin.android.network.rest.responses.listeners;

import com.tellelin.android.data.AlarmZonesSiteTO;

import java.util.List;

/**
 * Told the sites that hold alarm zones.
 */
public interface AlarmSitesListener {

    void handleGetSites(List<AlarmZonesSiteTO> sites);
}
