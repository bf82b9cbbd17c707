/*
 * Bundles one camera's timeline: its id plus lists of records, events, overlays and camera
 * markers. Getters hand out the stored lists themselves, so callers can add to them in place.
 * Setters replace a whole list, and passing null replaces the empty default.
 */
package com.tellelin.android.data;

import java.util.ArrayList;
import java.util.List;

public class CameraTimelineTO {

	private long cameraId;
	/**
	 * Each list starts empty rather than null, so a fresh object can be iterated without a null
	 * check.
	 */
	private List<RecordTO> records = new ArrayList<RecordTO>();
	private List<EventTO> events = new ArrayList<EventTO>();
	private List<OverlayTO> overlays = new ArrayList<OverlayTO>();
	private List<CameraMarkerTO> cameraMarkers = new ArrayList<CameraMarkerTO>();

	public CameraTimelineTO() {}

	public CameraTimelineTO(long cameraId) {
		this.cameraId = cameraId;
	}

	public long getCameraId() {
		return cameraId;
	}

	public List<CameraMarkerTO> getCameraMarkers() {
		return cameraMarkers;
	}

	public List<EventTO> getEvents() {
		return events;
	}

	public List<OverlayTO> getOverlays() {
		return overlays;
	}

	public List<RecordTO> getRecords() {
		return records;
	}

	public void setCameraId(long cameraId) {
		this.cameraId = cameraId;
	}

	public void setCameraMarkers(List<CameraMarkerTO> cameraMarkers) {
		this.cameraMarkers = cameraMarkers;
	}

	public void setEvents(List<EventTO> events) {
		this.events = events;
	}

	public void setOverlays(List<OverlayTO> overlays) {
		this.overlays = overlays;
	}

	public void setRecords(List<RecordTO> records) {
		this.records = records;
	}
}
