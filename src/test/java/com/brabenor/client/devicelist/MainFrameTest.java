/*
 * Drives MainFrame and its dialogs as a user would, through Ui's find and send helpers, against a
 * ServerStandIn started before each test and stopped after it. Setup logs in, loads the account's
 * devices into the panel, marks "Front desk" online and refreshes, so the online view shows one
 * device and the offline view two. Several tests stop the server partway through to check that
 * failures are shown and that the local list and models keep their state.
 */
package com.brabenor.client.devicelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabenor.client.ServerStandIn;
import com.brabenor.client.Ui;
import com.brabenor.client.api.DeviceApi;
import com.brabenor.client.api.LoginApi;
import com.brabenor.client.config.AppPaths;
import com.brabenor.client.devicelist.widgets.IconButton;
import com.brabenor.client.model.Device;
import com.brabenor.client.ui.DialogManager;
import com.brabenor.client.ui.Images;
import com.brabenor.client.ui2.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The main window's jobs against the server stand-in: the list, rename, delete, console, avatar.
 * Of alice's three devices, "Front desk" is made online.
 */
class MainFrameTest {
	private Display display = Display.getDefault();
	private MainFrame frame;
	private DeviceListPanel panel;
	private Device frontDesk;

	@BeforeEach
	void showAccount() throws Exception {
		ServerStandIn.start();
		Session.getInstance().setToken((String) ((Map) LoginApi.login("alice", "alice-pass").get("result")).get("token"));
		frame = new MainFrame(display);
		frame.setVisible(true);
		panel = frame.getDeviceListPanel();
		for (Iterator it = DeviceApi.listDevices().iterator(); it.hasNext();) {
			Device device = (Device) it.next();
			if (device.getName().equals("Front desk")) {
				frontDesk = device;
				// Only the local model is marked online; the server's record is unchanged.
				device.setOnline(true);
			}
			panel.updateDevice(device);
		}
		// The list shows the updated devices only after this refresh.
		frame.refresh();
	}

	@AfterEach
	void close() {
		DialogManager.getInstance().closeAll();
		frame.dispose();
		ServerStandIn.stop();
	}

	/** The names the list shows, in order. */
	private List<String> shown() {
		List<String> names = new ArrayList<>();
		// Items are the children of the ScrolledComposite's content; hidden items belong to the
		// other view or are filtered out, and each item's second label holds the name.
		for (Control item : ((Composite) ((ScrolledComposite) panel.getChildren()[0]).getContent()).getChildren()) {
			if (item.getVisible()) {
				names.add(Ui.find((Composite) item, Label.class, 1).getText());
			}
		}
		return names;
	}

	private void switchTo(boolean online) {
		// The first OnlineStatusCanvas switches to the online view, the second to the offline
		// view.
		Ui.send(Ui.find(frame, com.brabenor.client.ui.widget.OnlineStatusCanvas.class, online ? 0 : 1), SWT.MouseUp, 5, 5);
	}

	private String serverName(String id) {
		Map param = new HashMap();
		param.put("deviceId", id);
		Device device = DeviceApi.getDevice(param);
		// Returns null when the server has no device with that id.
		return device == null ? null : device.getName();
	}

	@Test
	void listSwitchesBetweenOnlineAndOfflineAndFilters() {
		assertEquals(List.of("Front desk"), shown());
		switchTo(false);
		assertEquals(List.of("Shop phone", "Warehouse"), shown());
		Text filter = Ui.find(frame, Text.class, 0);
		filter.setText("SHOP");
		// The filter ignores case, so "SHOP" still matches "Shop phone".
		assertEquals(List.of("Shop phone"), shown());
		filter.setText("");
		frontDesk.setOnline(false);
		panel.updateDevice(frontDesk);
		frame.refresh();
		assertEquals(List.of("Front desk", "Shop phone", "Warehouse"), shown());
		assertEquals(0, panel.getOnlineDevices().size());
		// Three item controls in total show that moving a device between views reused its item
		// instead of adding another.
		assertEquals(3, ((Composite) ((ScrolledComposite) panel.getChildren()[0]).getContent()).getChildren().length);
	}

	@Test
	void renameRefusesEmptyAndDuplicateNamesAndSavesOnTheServer() {
		DeviceSettingDialog dialog = new DeviceSettingDialog(frame, frontDesk);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Text name = Ui.find(dialog.getShell(), Text.class, 0);
		// In this dialog the first Label is skipped, the second shows errors and the third acts as
		// the save button.
		Label error = Ui.find(dialog.getShell(), Label.class, 1);
		Label save = Ui.find(dialog.getShell(), Label.class, 2);

		name.setText("");
		Ui.send(save, SWT.MouseUp, 1, 1);
		assertEquals("Enter a name.", error.getText());
		name.setText("Warehouse");
		Ui.send(save, SWT.MouseUp, 1, 1);
		// A name already used by another device is refused with a message about the offline
		// device.
		assertEquals("An offline device has this name.", error.getText());
		name.setText("Front desk");
		Ui.send(save, SWT.MouseUp, 1, 1);
		// Saving the device's own unchanged name is accepted and closes the dialog, so its shell
		// becomes null.
		assertNull(dialog.getShell());

		dialog = new DeviceSettingDialog(frame, frontDesk);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Ui.find(dialog.getShell(), Text.class, 0).setText("Counter");
		Ui.send(Ui.find(dialog.getShell(), Label.class, 2), SWT.MouseUp, 1, 1);
		// The new name is saved on the server and shown in the online view.
		assertEquals("Counter", serverName(frontDesk.getId()));
		assertEquals(List.of("Counter"), shown());

		ServerStandIn.stop();
		dialog = new DeviceSettingDialog(frame, frontDesk);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Ui.find(dialog.getShell(), Text.class, 0).setText("Till");
		Ui.send(Ui.find(dialog.getShell(), Label.class, 2), SWT.MouseUp, 1, 1);
		// With the server gone, the dialog stays open with an error and the local model keeps its
		// last saved name.
		assertEquals("The device could not be saved.", Ui.find(dialog.getShell(), Label.class, 1).getText());
		assertEquals("Counter", frontDesk.getName());
		dialog.close();
	}

	private void delete(String name) {
		Composite content = (Composite) ((ScrolledComposite) panel.getChildren()[0]).getContent();
		for (Control item : content.getChildren()) {
			if (item.getVisible() && Ui.find((Composite) item, Label.class, 1).getText().equals(name)) {
				// The fifth label of a visible item with that name is its delete control.
				Ui.send(Ui.find((Composite) item, Label.class, 4), SWT.MouseUp, 1, 1);
			}
		}
	}

	@Test
	void deleteRemovesAnOfflineDeviceFromServerAndList() {
		switchTo(false);
		delete("Warehouse");
		assertEquals(List.of("Shop phone"), shown());
		// The deleted device is gone from the server too; 0123456789AB is its id.
		assertNull(serverName("0123456789AB"));

		ServerStandIn.stop();
		delete("Shop phone");
		// When the server cannot be reached, the item stays in the list.
		assertEquals(List.of("Shop phone"), shown());
	}

	@Test
	void consoleOpensOnceTogglesSkinModeAndCloses() {
		Button console = Ui.find(frame, Button.class, 0);
		List<Shell> before = List.of(display.getShells());
		// Two clicks on the console button open only one new shell.
		console.notifyListeners(SWT.Selection, null);
		console.notifyListeners(SWT.Selection, null);
		List<Shell> opened = new ArrayList<>(List.of(display.getShells()));
		opened.removeAll(before);
		assertEquals(1, opened.size());
		Shell browser = opened.get(0);
		Point size = browser.getSize();
		// A double click on the full-size console does not change its size.
		Ui.send(browser, SWT.MouseDoubleClick, 1, 1);
		assertEquals(size, browser.getSize());

		// The first IconButton switches to the mini skin, whose width is the mini skin image's
		// width, and hides the main window; a double click restores the size and shows the main
		// window again.
		Ui.send(Ui.find(browser, IconButton.class, 0), SWT.MouseUp, 1, 1);
		assertEquals(Images.miniSkin.getBounds().width, browser.getSize().x);
		assertFalse(frame.getVisible());
		Ui.send(browser, SWT.MouseDoubleClick, 1, 1);
		assertEquals(size, browser.getSize());
		assertTrue(frame.getVisible());

		// The second IconButton closes the console, after which the button opens exactly one new
		// shell again.
		Ui.send(Ui.find(browser, IconButton.class, 1), SWT.MouseUp, 1, 1);
		assertTrue(browser.isDisposed());
		console.notifyListeners(SWT.Selection, null);
		assertEquals(before.size() + 1, display.getShells().length);
	}

	@Test
	void closeAllClosesTheShellsLeftAfterOneIsClosed() {
		Shell closed = new Shell(display);
		Shell open = new Shell(display);
		DialogManager.getInstance().addShell(closed);
		DialogManager.getInstance().addShell(open);
		// The first shell is closed on its own before closeAll, which must still close the other.
		closed.close();
		DialogManager.getInstance().closeAll();
		assertTrue(open.isDisposed());
	}

	@Test
	void avatarIsUploadedAndShownOrItsFailureSaid() throws Exception {
		File avatar = new File(AppPaths.avatarDir, "avatar.png");
		// The old avatar file is removed first, so its existence at the end proves this upload
		// wrote it.
		avatar.delete();
		PictureUploadDialog dialog = new PictureUploadDialog(frame);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// The image path is set through reflection because the field is private.
		java.lang.reflect.Field path = PictureUploadDialog.class.getDeclaredField("imagePath");
		path.setAccessible(true);
		path.set(dialog, new File("src/main/resources/images/app_icon.png").getAbsolutePath());
		Label error = null;
		Label save = null;
		// The error and save labels are found by text among the first 20 labels; the error label
		// exists even while it is hidden.
		for (int i = 0; (error == null || save == null) && i < 20; i++) {
			Label label = Ui.find(dialog.getShell(), Label.class, i);
			error = "Upload failed.".equals(label.getText()) ? label : error;
			save = "Save".equals(label.getText()) ? label : save;
		}

		ServerStandIn.stop();
		Ui.send(save, SWT.MouseUp, 1, 1);
		assertTrue(error.getVisible());

		ServerStandIn.start();
		// After the restart the test logs in again so that the Session holds a token issued by the
		// new server process.
		Session.getInstance().setToken((String) ((Map) LoginApi.login("alice", "alice-pass").get("result")).get("token"));
		Ui.send(save, SWT.MouseUp, 1, 1);
		// A successful upload closes the dialog and writes avatar.png into the avatar folder.
		assertNull(dialog.getShell());
		assertTrue(avatar.exists());
	}
}
