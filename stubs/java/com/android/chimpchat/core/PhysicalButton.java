/*
 * Stand-in for chimpchat's PhysicalButton, which no registry here serves: a small working
 * replacement written from MonkeyClient's calls, compiled into the client.
 */
package com.android.chimpchat.core;

/**
 * A hardware key and the key code name monkey's press command takes.
 */
public enum PhysicalButton {
	/**
	 * Only ENTER here; chimpchat's enum also has HOME, BACK, MENU and more keys.
	 */
	ENTER("KEYCODE_ENTER");

	private final String keyName;

	PhysicalButton(String keyName) {
		this.keyName = keyName;
	}

	public String getKeyName() {
		return keyName;
	}
}
