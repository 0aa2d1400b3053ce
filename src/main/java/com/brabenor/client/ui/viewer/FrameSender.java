package com.brabenor.client.ui.viewer;

/**
 * Receives each JPEG frame of a device's screen.
 */
public interface FrameSender {
	/**
	 * One JPEG per call; DeviceViewer throws here once its window is closed.
	 */
	void send(byte[] frame);
}
