package com.tellelin.android.data;

import java.util.Set;

/**
 * A device registered for push: its backend id, its push token and the topics it receives.
 */
public class MobileDeviceTO {

	private long deviceId;
	private String token;
	private Set<String> topics;

	public MobileDeviceTO() {}

	public long getDeviceId() {
		return deviceId;
	}

	public String getToken() {
		return token;
	}

	public Set<String> getTopics() {
		return topics;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTopics(Set<String> topics) {
		this.topics = topics;
	}

	public PushSettingsDTO toPushSettingsDTO() {
		return new PushSettingsDTO(topics);
	}
}
