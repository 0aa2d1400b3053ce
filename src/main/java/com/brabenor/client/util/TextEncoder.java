package com.brabenor.client.util;

public final class TextEncoder {

	/**
	 * Prepares a word for monkey's type command, whose parser strips quotes: a quote is escaped.
	 */
	public static String encode(String text) {
		// Only double quotes change: a"b becomes a\"b.
		return text.replace("\"", "\\\"");
	}
}
