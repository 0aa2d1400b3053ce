package com.brabenor.client.ui.listener;

/**
 * Told the numbers of online and offline devices when they change.
 */
public interface DeviceCountListener {
	/**
	 * Both counts are totals, given together, not changes.
	 */
	void onCountChanged(int online, int offline);
}
