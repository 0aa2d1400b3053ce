/*
 * Connects adb's device events to the device list. Devices that come online are stored under their
 * serial number, are looked up on the server and registered there if they are new, then marked
 * online. Disconnected devices are removed and marked offline. All list changes run on the UI
 * thread through show. That thread finds the device by id in the list's online or offline devices,
 * sets its state, updates the panel and refreshes the main window.
 */
package com.brabenor.client.ui;

import com.android.ddmlib.AndroidDebugBridge;
import com.android.ddmlib.IDevice;
import com.brabenor.client.api.DeviceApi;
import com.brabenor.client.devicelist.DeviceListPanel;
import com.brabenor.client.devicelist.MainFrame;
import com.brabenor.client.model.Device;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;

/**
 * The device service: keeps the phones that adb sees and puts them online or offline in the list.
 */
public final class DeviceManager implements AndroidDebugBridge.IDeviceChangeListener {
	/**
	 * Created when the class loads; start registers this same instance with adb.
	 */
	private static DeviceManager instance = new DeviceManager();

	private Map deviceMap = new ConcurrentHashMap();
	private Map threadMap = new ConcurrentHashMap();

	public static DeviceManager getInstance() {
		return instance;
	}

	/**
	 * device id to IDevice
	 */
	public Map getDeviceMap() {
		return deviceMap;
	}

	/**
	 * device id to its DeviceThread
	 */
	public Map getThreadMap() {
		return threadMap;
	}

	/**
	 * Brings up adb (from PATH) and follows its devices.
	 */
	public static void start() {
		// Initialised without client support, so adb tracks the devices but not the apps running
		// on them.
		AndroidDebugBridge.init(false);
		// The listener is registered before the bridge is created, so it receives the events for
		// devices that are already attached.
		AndroidDebugBridge.addDeviceChangeListener(instance);
		AndroidDebugBridge.createBridge(findAdb(), false, 30, TimeUnit.SECONDS);
	}

	private static String findAdb() {
		for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
			File adb = new File(dir, "adb");
			if (adb.canExecute()) {
				return adb.getPath();
			}
		}
		// If no executable adb is found on PATH, the bare name is passed on.
		return "adb";
	}

	public void deviceConnected(IDevice idevice) {
		if (idevice.isOnline()) {
			connected(idevice);
		}
	}

	public void deviceChanged(IDevice idevice, int changeMask) {
		// Only a change of state to online counts; other changes are ignored.
		if ((changeMask & IDevice.CHANGE_STATE) != 0 && idevice.isOnline()) {
			connected(idevice);
		}
	}

	public void deviceDisconnected(IDevice idevice) {
		deviceMap.remove(idevice.getSerialNumber());
		// A Device that carries only the id is enough, because devices are equal when their ids
		// match.
		Device device = new Device();
		device.setDeviceId(idevice.getSerialNumber());
		show(device, false);
	}

	/**
	 * A phone new to the account is registered with the server.
	 */
	private void connected(IDevice idevice) {
		String id = idevice.getSerialNumber();
		deviceMap.put(id, idevice);
		Map param = new HashMap();
		param.put("deviceId", id);
		Device device = DeviceApi.getDevice(param);
		// A device the server does not know is registered with its serial number as its name. It
		// is still shown even if saving it fails.
		if (device == null) {
			device = new Device();
			device.setDeviceId(id);
			device.setDeviceNumber(id);
			try {
				DeviceApi.saveDevice(device);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		show(device, true);
	}

	private static void show(final Device found, final boolean online) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				DeviceListPanel panel = MainFrame.instance.getDeviceListPanel();
				// The online list is searched first, then the offline list, and an id found in
				// neither counts as a new device.
				Device device = find(panel.getOnlineDevices(), found);
				if (device == null) {
					device = find(panel.getOfflineDevices(), found);
				}
				if (device == null) {
					if (!online) {
						// A device that is not in the list and goes offline is ignored, not added.
						return;
					}
					device = found;
				}
				device.setOnline(online);
				panel.updateDevice(device);
				// Refreshing filters the list again and updates the online and offline counts.
				MainFrame.instance.refresh();
			}
		});
	}

	private static Device find(List devices, Device device) {
		int index = devices.indexOf(device);
		// indexOf uses Device.equals, so a lookup with only the id still returns the list's own
		// object.
		return index < 0 ? null : (Device) devices.get(index);
	}
}
