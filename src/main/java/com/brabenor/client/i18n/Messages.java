/*
 * Gives access to the interface texts in a resource bundle, either as plain strings or with
 * arguments filled in.
 */
package com.brabenor.client.i18n;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The user interface texts, from messages.properties beside this class.
 */
public final class Messages {
	/**
	 * Loaded once when the class is first used. A key that is not in the bundle makes getString
	 * throw MissingResourceException.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.brabenor.client.i18n.messages");

	public static String getString(String key) {
		return BUNDLE.getString(key);
	}

	public static String get(String key, Object... args) {
		// The arguments replace the {0}, {1}, … placeholders in the bundle text.
		return MessageFormat.format(BUNDLE.getString(key), args);
	}
}
