/*
 * Describes one playable span of a recording: its begin and end dates, the URL type to play it
 * with, and whether it can be seeked. RecordChunksTO groups these spans into a list.
 */
package com.tellelin.android.data;

import com.tellelin.android.data.enums.CameraURLType;

import java.io.Serializable;
import java.util.Date;

public class PlayBackChunkTO implements Serializable {

 	/**
 	 * The Date references are stored and returned as they are, so changing a Date elsewhere also
 	 * changes this chunk.
 	 */
 	private Date beginDate;
 	private Date endDate;
 	private CameraURLType urlType;
	private boolean seekable;

	public PlayBackChunkTO() {}

	public PlayBackChunkTO(Date beginDate, Date endDate, CameraURLType urlType, boolean seekable) {
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.urlType = urlType;
		this.seekable = seekable;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public CameraURLType getUrlType() {
		return urlType;
	}

	public boolean isSeekable() {
		return seekable;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setSeekable(boolean seekable) {
		this.seekable = seekable;
	}

	public void setUrlType(CameraURLType urlType) {
		this.urlType = urlType;
	}
}
