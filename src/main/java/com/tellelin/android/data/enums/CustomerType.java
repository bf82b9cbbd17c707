package com.tellelin.android.data.enums;

/**
 * The kind of customer an organization is.
 */
public enum CustomerType {
	UNKNOWN
}
