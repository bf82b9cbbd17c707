/*
 * Extends RecordTO with the single PlayBackUrlTO used to play the record; it is null unless given.
 */
package com.tellelin.android.data;

public class RecordUrlTO extends RecordTO {

	private PlayBackUrlTO playBackUrl;

	public RecordUrlTO() {}

	public RecordUrlTO(PlayBackUrlTO playBackUrl) {
		this.playBackUrl = playBackUrl;
	}

	public PlayBackUrlTO getPlayBackUrl() {
		return playBackUrl;
	}

	public void setPlayBackUrl(PlayBackUrlTO playBackUrl) {
		this.playBackUrl = playBackUrl;
	}
}
