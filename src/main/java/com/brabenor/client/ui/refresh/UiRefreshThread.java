/*
 * Runs off the UI thread to push each device from DeviceApi into the device list panel and refresh
 * the main frame, then start the device manager and a heartbeat thread. The UI work is only queued
 * with asyncExec, in order, so the services may start before it has run.
 */
package com.brabenor.client.ui.refresh;

import com.brabenor.client.api.DeviceApi;
import com.brabenor.client.ui.DeviceManager;
import com.brabenor.client.model.Device;
import com.brabenor.client.service.Heartbeat;
import com.brabenor.client.devicelist.MainFrame;

import java.util.Iterator;

import org.eclipse.swt.widgets.Display;

/**
 * 设备管理线程
 *
 */
public final class UiRefreshThread extends Thread{
	@Override
	public final void run() {
		for (Iterator iterator = DeviceApi.listDevices().iterator(); iterator.hasNext();) {
			// Final local so each queued runnable keeps its own device.
			final Device device = (Device) iterator.next();
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public final void run() {
					MainFrame.instance.getDeviceListPanel().updateDevice(device);
				}
			});
		}
		
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public final void run() {
				MainFrame.instance.refresh();
			}
		});
		
		//启动设备管理服务
		DeviceManager.start();
		
		//启动客户端心跳维护线程
		Heartbeat heartbeat = new Heartbeat();
		heartbeat.start();
	}
}
