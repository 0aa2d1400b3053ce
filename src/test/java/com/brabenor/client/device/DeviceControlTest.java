/*
 * Runs the whole control path end to end. It starts ServerStandIn, logs in, runs
 * stubs/PhoneStandIn.java and connects adb to it on its loopback port, then waits for the main
 * window to list the phone. It opens the phone's viewer, sends a tap and a key, checks the phone
 * printed the matching monkey commands, closes the viewer and disconnects. adb must be on the
 * PATH. The phone and its serial are static so that the AfterAll hook can disconnect and stop
 * them.
 */
package com.brabenor.client.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabenor.client.ServerStandIn;
import com.brabenor.client.StandIn;
import com.brabenor.client.Ui;
import com.brabenor.client.api.DeviceApi;
import com.brabenor.client.api.LoginApi;
import com.brabenor.client.devicelist.DeviceItem;
import com.brabenor.client.devicelist.DeviceListPanel;
import com.brabenor.client.devicelist.MainFrame;
import com.brabenor.client.model.Device;
import com.brabenor.client.ui.refresh.UiRefreshThread;
import com.brabenor.client.ui.viewer.DeviceViewer;
import com.brabenor.client.ui2.Session;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * A phone of the phone stand-in joins through adb, is controlled from the list and leaves.
 */
class DeviceControlTest {
	private static StandIn phone;
	private static String serial;

	@AfterAll
	static void stop() throws Exception {
		new ProcessBuilder("adb", "disconnect", serial).start().waitFor();
		phone.stop();
		ServerStandIn.stop();
	}

	private static boolean logged(String line) {
		// Polls the phone's printed lines while running the SWT event loop, giving up after 20
		// seconds.
		return Ui.waitFor(() -> phone.lines().contains(line), 20000);
	}

	private static DeviceViewer viewer() {
		// Returns the first open DeviceViewer among the display's shells, or null when none is
		// open.
		for (Shell shell : Display.getDefault().getShells()) {
			if (shell instanceof DeviceViewer) {
				return (DeviceViewer) shell;
			}
		}
		return null;
	}

	@Test
	void phoneComesOnlineIsControlledAndGoesOffline() throws Exception {
		ServerStandIn.start();
		Session.getInstance().setToken((String) ((Map) LoginApi.login("alice", "alice-pass").get("result")).get("token"));
		phone = new StandIn("stubs/PhoneStandIn.java");
		serial = "127.0.0.1:" + phone.port;
		MainFrame frame = new MainFrame(Display.getDefault());
		frame.setVisible(true);
		DeviceListPanel panel = frame.getDeviceListPanel();
		assertEquals(0, new ProcessBuilder("adb", "connect", serial).start().waitFor());
		new UiRefreshThread().start();

		assertTrue(Ui.waitFor(() -> panel.findDevice(serial) != null, 60000));
		Device device = panel.findDevice(serial);
		Map param = new HashMap();
		param.put("deviceId", serial);
		assertNotNull(DeviceApi.getDevice(param));
		// The account's three devices from the server stay in the offline list.
		assertEquals(3, panel.getOfflineDevices().size());
		assertTrue(ServerStandIn.requests().stream().anyMatch(r -> r.contains("/rest/getPrincipal")));

		DeviceItem item = Ui.find(frame, DeviceItem.class, 0);
		// A mouse up on the fourth label of the first list item starts controlling the device.
		Ui.send(Ui.find(item, Label.class, 3), SWT.MouseUp, 1, 1);
		assertTrue(device.isControlling());
		// A canvas 360 wide shows that the first frame has arrived and sized the viewer.
		assertTrue(Ui.waitFor(() -> viewer() != null && viewer().getChildren()[0].getSize().x == 360, 20000));
		Canvas screen = (Canvas) viewer().getChildren()[0];
		// The tap at 90,160 is expected as 180,320 in the phone's log because the phone's
		// resolution is twice the frame's in each direction.
		Ui.send(screen, SWT.MouseDown, 90, 160);
		Ui.send(screen, SWT.MouseUp, 90, 160);
		Event key = new Event();
		key.character = 'a';
		key.keyCode = 'a';
		// The key 'a' matches none of the special keys in DeviceViewer.key, so it is sent as typed
		// text.
		screen.notifyListeners(SWT.KeyDown, key);
		assertTrue(logged("monkey touch down 180 320"));
		assertTrue(logged("monkey touch up 180 320"));
		assertTrue(logged("monkey type a"));

		viewer().close();
		// Closing the viewer stops the capture on the phone and ends control of the device.
		assertTrue(logged("capture stopped"));
		assertFalse(device.isControlling());

		new ProcessBuilder("adb", "disconnect", serial).start().waitFor();
		// After adb disconnects, the device moves to the offline list.
		assertTrue(Ui.waitFor(() -> panel.getOfflineDevices().contains(device), 20000));
		frame.dispose();
	}
}
