/*
 * Holds one recording's metadata: its id and name, a begin and end date, a comment, and the ids of
 * linked event records. It also holds the source camera's id, name, location, resolution and
 * metadata strings. RecordChunksTO and RecordUrlTO extend it to add playback data, and it is
 * Serializable so it can be passed as a whole.
 */
package com.tellelin.android.data;

import java.io.Serializable;
import java.util.List;

public class RecordTO implements Serializable {

	private long recordId;
	private String recordName;
	private String cameraName;
	/**
	 * Boxed, so a missing begin or end date stays null; unboxing that null into a long throws.
	 */
	private Long beginDate;
	private Long endDate;
	private long cameraId;
	private String cameraLocation;
	private String metadata;
	private String resolution;
	/**
	 * Null until set; the getter returns the stored list itself, so changes made through it show
	 * up here.
	 */
	private List<Long> eventRecordIds;
	private String comment;

	public RecordTO() {}

	public RecordTO(long recordId) {
		this.recordId = recordId;
	}

	public Long getBeginDate() {
		return beginDate;
	}

	public long getCameraId() {
		return cameraId;
	}

	public String getCameraLocation() {
		return cameraLocation;
	}

	public String getCameraName() {
		return cameraName;
	}

	public String getComment() {
		return comment;
	}

	public Long getEndDate() {
		return endDate;
	}

	public List<Long> getEventRecordIds() {
		return eventRecordIds;
	}

	public String getMetadata() {
		return metadata;
	}

	public long getRecordId() {
		return recordId;
	}

	public String getRecordName() {
		return recordName;
	}

	public String getResolution() {
		return resolution;
	}

	public void setBeginDate(Long beginDate) {
		this.beginDate = beginDate;
	}

	public void setCameraId(long cameraId) {
		this.cameraId = cameraId;
	}

	public void setCameraLocation(String cameraLocation) {
		this.cameraLocation = cameraLocation;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setEndDate(Long endDate) {
		this.endDate = endDate;
	}

	public void setEventRecordIds(List<Long> eventRecordIds) {
		this.eventRecordIds = eventRecordIds;
	}

	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
}
