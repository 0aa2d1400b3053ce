/*
 * Starts a screen-capture binary on an Android device over adb and sets up the links to it. The
 * local image port is forwarded to the device's abstract socket "minicap", and a
 * BufferedImageDataCollector is started on this source. dispatch passes each byte array to the
 * registered FrameSender listeners. start must run before connect or getClient, because it creates
 * the MonkeyClient. stop undoes start in a fixed order and then waits for the collector thread to
 * end.
 */
package com.brabenor.client.device;

import com.android.ddmlib.IDevice;
import com.brabenor.client.device.runner.BufferedImageDataCollector;
import com.brabenor.client.ui.viewer.FrameSender;
import com.brabenor.client.util.DeviceShell;
import com.brabenor.client.util.PortAllocator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.swt.layout.GridData;

public class ImageDataSource {
	private BufferedImageDataCollector collector;
	private IDevice device;
	private Thread thread;
	private String projection;
	private MonkeyClient client;
	/**
	 * Cleared on every start; other code reaches it only through getCommands.
	 */
	private Queue commands;
	/**
	 * Set only by start, and true only when both the collector and the binary's thread were alive;
	 * stop clears it.
	 */
	private boolean running;
	/**
	 * While true, stop and clearWaiting notify on the collector's monitor so that a thread waiting
	 * on it resumes.
	 */
	private boolean waiting;

	private int localPort;
	private int remotePort;
	private List listeners;

	public ImageDataSource(IDevice device, String projection) {
		commands = new LinkedBlockingQueue();
		running = false;
		waiting = false;
		listeners = new ArrayList();
		this.device = device;
		this.projection = projection;

		// Both ports are taken once here, so every start and stop of this instance reuses the same
		// pair.
		localPort = PortAllocator.getInstance().getImagePort();
		remotePort = PortAllocator.getInstance().getMonkeyPort();
	}

	public final int getLocalPort() {
		return localPort;
	}

	public final boolean isRunning() {
		return running;
	}

	public final Queue getCommands() {
		return commands;
	}

	private Thread thread() {
		return null;
	}
	
	/**
	 * Order matters: quit the monkey client, clear running, wake the collector, kill the binary,
	 * then poll every 100 ms until the collector thread ends. The poll has no timeout, and
	 * interrupts are ignored so it keeps waiting.
	 */
	public final void stop() {
		if (!running) {
			return;
		}
		
		if (client != null) {
			client.quit();
		}
		
		this.running = false;
		if (waiting) {
			waiting = false;
			synchronized (collector) {
				collector.notify();
			}
		}
		
		String ps = DeviceShell.execute(device, "ps |grep \"brabenor-run\"");
		boolean first = true;
		if (ps != null && !"".equals(ps.trim())) {
			// the first column of the ps line is skipped, the next non-empty one is the pid
			for (String pid : ps.split(" ")) {
				// For a line such as "root 1234 1 ...", "root" is passed over and "1234" is
				// killed. Only the first matching pid is killed.
				if (!"".equals(pid.trim()) && !first) {
					DeviceShell.execute(device, "kill " + pid.trim());
					break;
				}
				first = false;
			}
		}
		
		while (collector.isAlive()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				
			}
		}
		
	}
	
	/**
	 * A sender whose send throws is dropped through the iterator, so it receives no later frames
	 * and the loop avoids ConcurrentModificationException.
	 */
	public final void dispatch(byte[] data) {
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			FrameSender sender = (FrameSender) iterator.next();
			try {
				sender.send(data);
			} catch (Exception e) {
				iterator.remove();
			}
		}
	}
	
	/**
	 * Forwards localPort to the minicap socket and kills any leftover brabenor-run before
	 * starting a new one, so only one capture binary runs.
	 */
	public final void start() throws Exception {
		commands.clear();
		device.createForward(localPort, "minicap",
				IDevice.DeviceUnixSocketNamespace.ABSTRACT);
		
		String ps = DeviceShell.execute(device, "ps |grep \"brabenor-run\"");
		boolean first = true;
		if (ps != null && !"".equals(ps.trim())) {
			// the first column of the ps line is skipped, the next non-empty one is the pid
			for (String pid : ps.split(" ")) {
				if (!"".equals(pid.trim()) && !first) {
					DeviceShell.execute(device, "kill " + pid.trim());
					break;
				}
				first = false;
			}
		}
		
		// running later treats this thread being alive as meaning the binary is still running.
		Thread thread = new Thread("android-bin runing thread") {
			public void run() {
				// The -P argument takes the form "<projection>/0".
				DeviceShell.execute(device, String.format("LD_LIBRARY_PATH=/data "
						+ "/data/brabenor-run -S -P %s/0", projection));
			}
		};
		
		thread.start();
		
		try {
			// The 500 ms pause comes before the collector is created; an interrupt turns into a
			// plain Exception with no message.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			throw new Exception();
		}
		collector = new BufferedImageDataCollector(this);
		collector.start();
		
		// If either thread has already ended, start throws and running stays false.
		running = (collector.isAlive() && thread.isAlive());
		if (!running) {
			throw new Exception("not run successed");
		}
		
		// Forwards the local monkey port to device port 12346, which MonkeyClient's monkey process
		// listens on. The client is only created here; a caller must still call connect.
		device.createForward(remotePort, 12346);
		client = new MonkeyClient(remotePort, device);

	}
	
	public final void addListener(FrameSender sender) {
		listeners.add(sender);
	}
	
	private void setWaiting() {
		waiting = true;
	}
	
	public final boolean isWaiting() {
		return waiting;
	}
	
	/**
	 * notify needs the collector's monitor, hence the synchronized block.
	 */
	private void clearWaiting() {
		if (waiting) {
			waiting = false;
			synchronized (collector) {
				collector.notify();
			}
		}
	}
	
	public final IDevice getDevice() {
		return device;
	}
	
	/**
	 * Calling this before start throws NullPointerException, because client is still null.
	 */
	public final boolean connect() throws Exception {
		return client.connect();
	}
	
	public final MonkeyClient getClient() {
		return client;
	}
	
	/**
	 * A null alignment gives a default GridData; otherwise the value is passed as the
	 * constructor's style bits. widthData works the same way for widthHint.
	 */
	public static GridData heightData(int height, Integer alignment) {
		GridData gd;
		if (alignment != null) {
			gd = new GridData(alignment);
		} else {
			gd = new GridData();
		}
		gd.heightHint = height;
		return gd;
	}
	
	public static GridData widthData(int width, Integer alignment) {
		GridData gd;
		if (alignment != null) {
			gd = new GridData(alignment);
		} else {
			gd = new GridData();
		}
		gd.widthHint = width;
		return gd;
	}
	
	final class MonkeyThread extends Thread {

		private ImageDataSource owner;
		
		private MonkeyThread() {
			super();
			owner = ImageDataSource.this;
		}

		public final void run() {
			DeviceShell.execute(owner.device, "monkey --port 12346");
		}
		
	}
	
	
	public ImageDataSource() {
		
	}

}
