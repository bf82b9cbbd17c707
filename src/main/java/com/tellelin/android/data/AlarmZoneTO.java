package com.tellelin.android.data;

/**
 * An alarm zone of a site. state is the server's word for it: ARMED, DISARMED or ON_SCHEDULE.
 */
public class AlarmZoneTO {

	private long zoneId;
	private long siteId;
	private String name;
	private String state;

	public AlarmZoneTO() {}

	public long getZoneId() {
		return zoneId;
	}

	public long getSiteId() {
		return siteId;
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	public void setZoneId(long zoneId) {
		this.zoneId = zoneId;
	}

	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setState(String state) {
		this.state = state;
	}
}
