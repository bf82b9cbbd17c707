package com.tellelin.android.data;

import java.io.Serializable;

/**
 * An organization: its id and name. Serializable, as UserDTO keeps one.
 */
public class OrganizationTO implements Serializable {

	private long organizationId;
	private String name;

	public OrganizationTO() {}

	public long getOrganizationId() {
		return organizationId;
	}

	public String getName() {
		return name;
	}

	public void setOrganizationId(long organizationId) {
		this.organizationId = organizationId;
	}

	public void setName(String name) {
		this.name = name;
	}
}
