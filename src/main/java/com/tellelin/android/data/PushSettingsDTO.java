/*
 * Maps between push notification topic strings and two toggles: camera connection status and AID
 * detections. One constructor derives the toggles from user roles through PushManager, another
 * from a collection of topics. toStringSet turns the toggles back into topics. A round trip keeps
 * the toggles but can add topics, so the single topic camera_up comes back as all four camera
 * topics.
 */
package com.tellelin.android.data;

import com.tellelin.android.csts.Csts;
import com.tellelin.android.push.PushManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushSettingsDTO {

    private boolean cameraConnectionStatus = false;
    private boolean aidDetections = false;

    public PushSettingsDTO() {
    }

    public PushSettingsDTO(List<Csts.VP_ROLE> rolesList) {
        this.aidDetections = PushManager.isAllowedForAidDetectionPush(rolesList);
        this.cameraConnectionStatus = PushManager.isAllowedForCameraStatusPush(rolesList);
    }

    public PushSettingsDTO(Collection<String> topics) {
        // Loops over a copy of the topics. Any one of the four camera topics turns the connection
        // toggle on, and topics matching no case are ignored.
        for (String topic : new ArrayList<String>(topics)) {
            switch (topic) {
                case "camera_up":
                case "camera_down":
                case "camera_edge_storage_ok":
                case "camera_edge_storage_error":
                    this.setCameraConnectionStatus(true);
                    break;
                case "generic_aid":
                    this.setAidDetections(true);
                    break;
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof PushSettingsDTO) {
            PushSettingsDTO otherDto = (PushSettingsDTO) other;
            return otherDto.isAidDetections() == aidDetections && otherDto.isCameraConnectionStatus() == isCameraConnectionStatus();
        }
        return false;
    }

    public boolean isAidDetections() {
        return aidDetections;
    }

    public boolean isCameraConnectionStatus() {
        return cameraConnectionStatus;
    }

    public void setAidDetections(boolean aidDetections) {
        this.aidDetections = aidDetections;
    }

    public void setCameraConnectionStatus(boolean cameraConnectionStatus) {
        this.cameraConnectionStatus = cameraConnectionStatus;
    }

    /**
     * Builds a new set on each call; with both toggles off the set is empty.
     */
    public Set<String> toStringSet() {
        HashSet<String> set = new HashSet<>();
        if (isCameraConnectionStatus()) {
            set.addAll(Arrays.asList("camera_up", "camera_down", "camera_edge_storage_ok", "camera_edge_storage_error"));
        }
        if (isAidDetections()) {
            set.add("generic_aid");
        }
        return set;
    }
}
