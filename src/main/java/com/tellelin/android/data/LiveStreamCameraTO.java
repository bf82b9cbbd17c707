/*
 * Describes one camera for live viewing: its identity and descriptive strings, resolution and
 * rotation, and flags for recording, audio, PTZ and output. It also holds the PlayBackUrlTO to
 * play the camera from. It is Serializable so it can be stored or passed as a whole, which works
 * only because the nested PlayBackUrlTO is Serializable too.
 */
package com.tellelin.android.data;

import java.io.Serializable;

public class LiveStreamCameraTO implements Serializable {

	private long cameraId;
	private String cameraLocation;
	private String cameraName;
	private String comment;
	private String metadata;
	private String resolution;
	private boolean recordingOnLiveView;
	private boolean audioEnabled;
	/**
	 * Null until setPlayBackUrl is called, because neither constructor sets it; check it before
	 * reading its URL.
	 */
	private PlayBackUrlTO playBackUrl;
	private boolean ptzEnabled;
	/**
	 * Plain int copied as given; no range or unit is enforced here.
	 */
	private int rotation;
	private boolean outputEnabled;

	/**
	 * Leaves every flag false, rotation and cameraId 0, and every reference null.
	 */
	public LiveStreamCameraTO() {
	}

	public LiveStreamCameraTO(long cameraId) {
		this.cameraId = cameraId;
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

	public String getMetadata() {
		return metadata;
	}

	public PlayBackUrlTO getPlayBackUrl() {
		return playBackUrl;
	}

	public String getResolution() {
		return resolution;
	}

	public int getRotation() {
		return rotation;
	}

	public boolean isAudioEnabled() {
		return audioEnabled;
	}

	public boolean isOutputEnabled() {
		return outputEnabled;
	}

	public boolean isPtzEnabled() {
		return ptzEnabled;
	}

	public boolean isRecordingOnLiveView() {
		return recordingOnLiveView;
	}

	public void setAudioEnabled(boolean audioEnabled) {
		this.audioEnabled = audioEnabled;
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

	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	public void setOutputEnabled(boolean outputEnabled) {
		this.outputEnabled = outputEnabled;
	}

	public void setPlayBackUrl(PlayBackUrlTO playBackUrl) {
		this.playBackUrl = playBackUrl;
	}

	public void setPtzEnabled(boolean ptzEnabled) {
		this.ptzEnabled = ptzEnabled;
	}

	public void setRecordingOnLiveView(boolean recordingOnLiveView) {
		this.recordingOnLiveView = recordingOnLiveView;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
}
