package com.dramelio.utils;

public class StringUtils {

	/**
	 * True when s holds a value: not null, not empty and not the text "null" (how a JSON null
	 * reads back).
	 */
	public static boolean isNotNull(String s) {
		return s != null && s.length() > 0 && !s.equals("null");
	}
}
