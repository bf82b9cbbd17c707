package com.tellelin.android.data.enums;

/**
 * Where a stream comes from: the camera itself or the server.
 */
public enum StreamSource {
	CAMERA, SERVER
}
