package com.tellelin.android.data;

/**
 * A camera of the list: the live camera plus the organization it belongs to.
 */
public class CameraTO extends LiveStreamCameraTO {

	private long organizationId;

	public CameraTO() {}

	public long getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(long organizationId) {
		this.organizationId = organizationId;
	}
}
