/*
 * Holds one event: its id, name, description and date, the camera, record and record-event ids it
 * links to, and a trigger type string. No method does more than get or set one field.
 */
package com.tellelin.android.data;

public class EventTO {

	private long eventId;
	private String cameraName;
	private String eventName;
	private String eventDescription;
	/**
	 * Boxed, so an unset date stays null rather than 0; unboxing that null into a long would
	 * throw.
	 */
	private Long eventDate;
	/**
	 * These link ids are primitives, so an unset link reads as 0, not null.
	 */
	private long cameraId;
	private long recordId;
	private long recordEventId;
	private String triggerType;

	public EventTO() {}

	public EventTO(long eventId) {
		this.eventId = eventId;
	}

	public long getCameraId() {
		return cameraId;
	}

	public String getCameraName() {
		return cameraName;
	}

	public Long getEventDate() {
		return eventDate;
	}

	public String getEventDescription() {
		return eventDescription;
	}

	public long getEventId() {
		return eventId;
	}

	public String getEventName() {
		return eventName;
	}

	public long getRecordEventId() {
		return recordEventId;
	}

	public long getRecordId() {
		return recordId;
	}

	public String getTriggerType() {
		return triggerType;
	}

	public void setCameraId(long cameraId) {
		this.cameraId = cameraId;
	}

	public void setCameraName(String cameraName) {
		this.cameraName = cameraName;
	}

	public void setEventDate(Long eventDate) {
		this.eventDate = eventDate;
	}

	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setRecordEventId(long recordEventId) {
		this.recordEventId = recordEventId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public void setTriggerType(String triggerType) {
		this.triggerType = triggerType;
	}
}
