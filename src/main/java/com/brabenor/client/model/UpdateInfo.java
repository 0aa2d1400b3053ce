package com.brabenor.client.model;

/**
 * The newest client version and the url of its update zip.
 */
public class UpdateInfo {
	private String version;
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * setUrl and getDownloadUrl share the one url field.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public String getDownloadUrl() {
		return url;
	}
}
