package com.tellelin.android.data.enums;

/**
 * The protocol of a playback URL.
 */
public enum CameraURLType {
	RTSP, RTMP
}
