package com.tellelin.android.data.enums;

/**
 * A user's language, with the code it goes by locally.
 */
public enum Language {
	ENGLISH("en"), FRENCH("fr"), GERMAN("de"), DUTCH("nl");

	private final String localName;

	Language(String localName) {
		this.localName = localName;
	}

	public String getLocalName() {
		return localName;
	}
}
