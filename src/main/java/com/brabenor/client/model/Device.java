package com.brabenor.client.model;

/**
 * A phone of the account. The server's deviceId is its id, its deviceNumber its name.
 */
public class Device implements Comparable {
	private String id;
	private String name;
	private boolean online;
	/**
	 * Starts as FALSE, not null.
	 */
	private Boolean controlling = Boolean.FALSE;
	private int progress;

	public String getId() {
		return id;
	}

	/**
	 * getId and getDeviceId read the same field, as getName and getDeviceNumber do.
	 */
	public String getDeviceId() {
		return id;
	}

	public void setDeviceId(String deviceId) {
		this.id = deviceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeviceNumber() {
		return name;
	}

	public void setDeviceNumber(String deviceNumber) {
		this.name = deviceNumber;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public Boolean isControlling() {
		return controlling;
	}

	public void setControlling(Boolean controlling) {
		this.controlling = controlling;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Devices with the same id are the same device.
	 */
	@Override
	public boolean equals(Object obj) {
		// Equal and hashed by id only; a Device with no id equals nothing, not even itself.
		return obj instanceof Device && id != null && id.equals(((Device) obj).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * Ordered by name.
	 */
	@Override
	public int compareTo(Object o) {
		// Ordered by name only, so two devices may compare as 0 without being equal; a null name
		// throws NullPointerException.
		return name.compareTo(((Device) o).name);
	}
}
