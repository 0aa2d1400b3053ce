/*
 * Starts one control session for one device on its own thread. The hint popup shows a starting
 * message. The screen size is read through wm size, an image source is started at a scaled frame
 * size, and the source is connected. On success the hint closes and a DeviceViewer opens. On
 * failure the hint shows the error, and the device's control state is cleared through stopped.
 * Every UI change goes through asyncExec, because this thread is not the UI thread.
 */
package com.brabenor.client.ui.refresh;

import com.android.ddmlib.IDevice;
import com.brabenor.client.device.ImageDataSource;
import com.brabenor.client.devicelist.HintPopup;
import com.brabenor.client.devicelist.MainFrame;
import com.brabenor.client.i18n.Messages;
import com.brabenor.client.model.Device;
import com.brabenor.client.ui.DeviceManager;
import com.brabenor.client.ui.viewer.DeviceViewer;
import com.brabenor.client.util.DeviceShell;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Display;

/**
 * One control session of one device: the screen size, the image source, monkey, the viewer.
 */
public final class DeviceThread extends Thread {
	/** height of the frames the phone sends */
	private static final int FRAME_HEIGHT = 640;

	private IDevice idevice;

	public DeviceThread(IDevice idevice) {
		super("device control");
		this.idevice = idevice;
	}

	@Override
	public void run() {
		// Only the popup reference is taken here, and its methods are called only from the
		// UI-thread runnables.
		final HintPopup hint = MainFrame.instance.getHintPopup();
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public final void run() {
				hint.setMessage(Messages.getString("ui.device.control.starting"));
				hint.showWindow();
			}
		});
		try {
			// The first WxH in the output is used, for example 1080x1920. String.valueOf turns a
			// null result into "null", which then fails the find.
			Matcher size = Pattern.compile("(\\d+)x(\\d+)").matcher(String.valueOf(DeviceShell.execute(idevice, "wm size")));
			if (!size.find()) {
				throw new Exception("no screen size");
			}
			final int width = Integer.parseInt(size.group(1));
			final int height = Integer.parseInt(size.group(2));
			// The width is scaled to keep the screen's aspect ratio, with integer division. For
			// example, 1080 × 640 / 1920 = 360.
			int frameWidth = width * FRAME_HEIGHT / height;
			// For that example the argument is "1080x1920@360x640": the real size, then the frame
			// size.
			final ImageDataSource source = new ImageDataSource(idevice,
					width + "x" + height + "@" + frameWidth + "x" + FRAME_HEIGHT);
			source.start();
			if (!source.connect()) {
				// The source is stopped before the failure is reported, so a source that does not
				// answer is not left running.
				source.stop();
				throw new Exception("monkey did not answer");
			}
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public final void run() {
					hint.dismiss();
					// The viewer gets the source, the real screen size and the list's device for
					// this serial number.
					new DeviceViewer(source, width, height, findDevice()).open();
				}
			});
		} catch (final Exception e) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public final void run() {
					hint.stopAnimation();
					hint.setMessage(Messages.get("ui.device.control.failed", e.getMessage()));
					stopped(findDevice());
				}
			});
		}
	}

	private Device findDevice() {
		return MainFrame.instance.getDeviceListPanel().findDevice(idevice.getSerialNumber());
	}

	/**
	 * Clears the device's control, on the UI thread.
	 */
	public static void stopped(Device device) {
		// A device that is not in the list skips the clean-up, but the list is still refreshed.
		if (device != null) {
			device.setControlling(Boolean.FALSE);
			// Removing the entry from the thread map lets a new session be started for this id.
			DeviceManager.getInstance().getThreadMap().remove(device.getId());
		}
		MainFrame.instance.refresh();
	}
}
