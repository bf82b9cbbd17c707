/*
 * Pairs a recording flag with a record id; the no-argument constructor leaves them false and 0.
 */
package com.tellelin.android.data;

public class RecordingTO {

	private boolean recording;
	private long recordId;

	public RecordingTO() {}

	public RecordingTO(boolean recording, long recordId) {
		this.recording = recording;
		this.recordId = recordId;
	}

	public long getRecordId() {
		return recordId;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}
}
