package com.belrevex.open.fastaccess.channel.util;

public class Strings {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * The text itself, or "" for null.
	 */
	public static String fixValue(String value) {
		return value == null ? "" : value;
	}
}
