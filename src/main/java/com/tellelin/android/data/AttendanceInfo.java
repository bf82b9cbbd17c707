package com.tellelin.android.data;

/**
 * People counted at a location now, and how many it holds.
 */
public class AttendanceInfo {

	private long locationId;
	private int count;
	private int capacity;

	public AttendanceInfo() {}

	public long getLocationId() {
		return locationId;
	}

	public int getCount() {
		return count;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setLocationId(long locationId) {
		this.locationId = locationId;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}
}
