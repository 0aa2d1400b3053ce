package com.brabenor.client.util;

import com.android.ddmlib.CollectingOutputReceiver;
import com.android.ddmlib.IDevice;

/**
 * Shell commands on an adb device through ddmlib.
 */
public final class DeviceShell {

	/**
	 * Runs a shell command on the device with no time limit and returns its whole output, or null
	 * when it fails.
	 */
	public static String execute(IDevice device, String command) {
		CollectingOutputReceiver receiver = new CollectingOutputReceiver();
		try {
			device.executeShellCommand(command, receiver, 0);
			return receiver.getOutput();
		} catch (Exception e) {
			// Every failure, including interruption, gives null; an empty output stays an empty
			// string.
			return null;
		}
	}
}
