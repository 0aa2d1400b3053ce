/*
 * Holds one saved login: username, password and whether the password is remembered; LoginWindow
 * saves an empty password when it is not.
 */
package com.brabenor.client.ui2;

/**
 * An account kept by AccountStore.
 */
public final class Account {
	private String username;
	private String password;
	private boolean remembered;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isRemembered() {
		return remembered;
	}

	public void setRemembered(boolean remembered) {
		this.remembered = remembered;
	}
}
