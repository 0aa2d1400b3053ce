package com.brabenor.client.ui2;

/**
 * The logged-in session: its token (also called the access token) and the user's avatar.
 */
public final class Session {
	/**
	 * One session per JVM, created when the class loads.
	 */
	private static Session instance = new Session();

	/**
	 * Null until a login sets it.
	 */
	private String token;
	private String avatar;

	public static Session getInstance() {
		return instance;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Returns the same field as getToken.
	 */
	public String getAccessToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
