/*
 * Carries where and how to play a stream: the URL, an RTMP stream name, the URL type and stream
 * source, whether the address is on the LAN, whether seeking works, and a millisecond offset.
 */
package com.tellelin.android.data;

import com.tellelin.android.data.enums.CameraURLType;
import com.tellelin.android.data.enums.StreamSource;

import java.io.Serializable;

public class PlayBackUrlTO implements Serializable {

	private String url;
    private String rtmpStreamName;
	private CameraURLType urlType;
	private StreamSource streamSource;
	private boolean lan;
	private boolean seekable;
	/**
	 * Stored as given and defaults to 0; no sign or range is checked here.
	 */
	private long offsetMs;

	public PlayBackUrlTO() {
	}

	public CameraURLType getUrlType() {
		return urlType;
	}

	public String getUrl() {
		return url;
	}

	public String getRtmpStreamName() {
        return rtmpStreamName;
    }

	public StreamSource getStreamSource() {
		return streamSource;
	}

	public boolean isLan() {
		return lan;
	}

	public boolean isSeekable() {
		return seekable;
	}

	public long getOffsetMs() {
		return offsetMs;
	}

	/**
	 * Writes the same field as setUrlType, so either name sets urlType and the last call wins.
	 */
	public void setCameraURLType(CameraURLType urlType) {
		this.urlType = urlType;
	}

	public void setLan(boolean lan) {
		this.lan = lan;
	}

	public void setOffsetMs(long offsetMs) {
		this.offsetMs = offsetMs;
	}

	public void setRtmpStreamName(String rtmpStreamName) {
		this.rtmpStreamName = rtmpStreamName;
	}

	public void setSeekable(boolean seekable) {
		this.seekable = seekable;
	}

	public void setStreamSource(StreamSource streamSource) {
		this.streamSource = streamSource;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUrlType(CameraURLType urlType) {
		this.urlType = urlType;
	}
}
