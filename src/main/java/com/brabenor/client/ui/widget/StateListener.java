package com.brabenor.client.ui.widget;

/**
 * Told when DualStatePanel switches between online and offline.
 */
public interface StateListener {
	/**
	 * Carries no argument, so the listener must look up the new state itself.
	 */
	void onStateChanged();
}
