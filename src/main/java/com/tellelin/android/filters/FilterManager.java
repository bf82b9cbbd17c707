package com.tellelin.android.filters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tellelin.android.data.CameraTO;
import com.tellelin.android.data.OrganizationGroupTreeTO;
import com.tellelin.android.data.OrganizationTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding the camera filters: the customer filter, kept in the preferences, and the
 * selected organization groups, kept in memory.
 */
public class FilterManager {

    private static final String KEY_CUSTOMER_FILTER = "customer_filter";

    private static FilterManager instance;

    private final SharedPreferences preferences;
    private List<OrganizationGroupTreeTO> selectedGroups = new ArrayList<>();

    private FilterManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static FilterManager getInstance(Context context) {
        if (instance == null) {
            instance = new FilterManager(context);
        }
        return instance;
    }

    public boolean isCustomerFilterEnabled() {
        return getCustomerFilter() != null;
    }

    public String getCustomerFilter() {
        return preferences.getString(KEY_CUSTOMER_FILTER, null);
    }

    /**
     * A null filter turns the customer filter off.
     */
    public void setCustomerFilter(String customerFilter) {
        preferences.edit().putString(KEY_CUSTOMER_FILTER, customerFilter).apply();
    }

    public void setSelectedGroups(List<OrganizationGroupTreeTO> selectedGroups) {
        this.selectedGroups = selectedGroups == null ? new ArrayList<>() : selectedGroups;
    }

    /**
     * Keeps the cameras whose organization is in one of the selected groups. With no group
     * selected, every camera is kept.
     */
    public List<CameraTO> filterBySelectedGroups(List<CameraTO> cameras) {
        if (cameras == null || selectedGroups.isEmpty()) {
            return cameras;
        }
        List<CameraTO> filtered = new ArrayList<>();
        for (CameraTO camera : cameras) {
            OrganizationTO organization = new OrganizationTO();
            organization.setOrganizationId(camera.getOrganizationId());
            OrganizationGroupTreeTO cameraGroup = new OrganizationGroupTreeTO(organization);
            for (OrganizationGroupTreeTO group : selectedGroups) {
                if (group.contains(cameraGroup)) {
                    filtered.add(camera);
                    break;
                }
            }
        }
        return filtered;
    }
}
