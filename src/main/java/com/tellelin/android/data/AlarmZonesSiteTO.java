package com.tellelin.android.data;

/**
 * A site that holds alarm zones.
 */
public class AlarmZonesSiteTO {

	private long siteId;
	private String name;

	public AlarmZonesSiteTO() {}

	public long getSiteId() {
		return siteId;
	}

	public String getName() {
		return name;
	}

	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}

	public void setName(String name) {
		this.name = name;
	}
}
