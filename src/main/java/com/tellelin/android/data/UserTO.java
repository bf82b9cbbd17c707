package com.tellelin.android.data;

import com.tellelin.android.data.enums.Language;

import java.util.List;

/**
 * A user as the server describes it. roles holds the server's role names.
 */
public class UserTO {

	private long userId;
	private String email;
	private String firstName;
	private String lastName;
	private List<String> roles;
	private OrganizationTO mainOrganization;
	private Language language;
	private boolean fromLdap;

	public UserTO() {}

	public long getUserId() {
		return userId;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public List<String> getRoles() {
		return roles;
	}

	public OrganizationTO getMainOrganization() {
		return mainOrganization;
	}

	public Language getLanguage() {
		return language;
	}

	public boolean isFromLdap() {
		return fromLdap;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}

	public void setMainOrganization(OrganizationTO mainOrganization) {
		this.mainOrganization = mainOrganization;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public void setFromLdap(boolean fromLdap) {
		this.fromLdap = fromLdap;
	}
}
