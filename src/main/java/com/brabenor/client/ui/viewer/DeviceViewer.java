/*
 * Shows a device's screen in a fixed-size window and forwards mouse and keyboard input to the
 * device through the MonkeyClient of its ImageDataSource. The source pushes JPEG frames into send,
 * which decodes each one on the calling thread and leaves the swap of the drawn Image to the UI
 * thread. The first frame sizes the canvas and the window to the frame. Mouse positions are scaled
 * from frame pixels to the phone's resolution. Closing the window stops the source on a separate
 * thread and reports the device to DeviceThread.stopped.
 */
package com.brabenor.client.ui.viewer;

import com.brabenor.client.device.ImageDataSource;
import com.brabenor.client.device.MonkeyClient;
import com.brabenor.client.model.Device;
import com.brabenor.client.ui.Images;
import com.brabenor.client.ui.refresh.DeviceThread;

import java.io.ByteArrayInputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The window of a controlled device: draws each frame of its screen and sends the mouse and
 * keyboard to it.
 */
public final class DeviceViewer extends Shell implements FrameSender {
	private ImageDataSource source;
	private MonkeyClient client;
	private int phoneWidth;
	private int phoneHeight;
	private Canvas canvas;
	/**
	 * The image the canvas paints, read and replaced only on the UI thread; it stays null until
	 * the first frame arrives, and touch drops mouse input until then.
	 */
	private Image frame;
	/**
	 * True between a mouse down and the next mouse up, so that plain mouse moves are not sent and
	 * only drags are.
	 */
	private boolean pressed;

	public DeviceViewer(final ImageDataSource source, int phoneWidth, int phoneHeight, final Device device) {
		// Resizing is left out of the trim because the window size is set from the first frame's
		// size in send.
		super(Display.getDefault(), SWT.SHELL_TRIM & ~SWT.RESIZE);
		this.source = source;
		this.client = source.getClient();
		this.phoneWidth = phoneWidth;
		this.phoneHeight = phoneHeight;
		setImage(Images.APP_ICON);
		// Without a Device model, the title falls back to the serial number of the source's
		// device.
		setText(device == null ? source.getDevice().getSerialNumber() : device.getName());
		canvas = new Canvas(this, SWT.DOUBLE_BUFFERED);
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(final PaintEvent e) {
				if (frame != null) {
					e.gc.drawImage(frame, 0, 0);
				}
			}
		});
		canvas.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// Giving the canvas focus on a click lets its key listener receive the keys typed
				// afterwards.
				canvas.setFocus();
				pressed = true;
				touch("down", e);
			}

			public void mouseUp(MouseEvent e) {
				pressed = false;
				touch("up", e);
			}
		});
		canvas.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				if (pressed) {
					touch("move", e);
				}
			}
		});
		canvas.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				key(e);
			}
		});
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// The source is stopped on its own thread so that the dispose, which runs on the
				// UI thread, does not wait for it.
				new Thread(new Runnable() {
					@Override
					public final void run() {
						source.stop();
					}
				}, "device control stop").start();
				DeviceThread.stopped(device);
			}
		});
		// The viewer registers for frames only after the canvas exists, since the work queued by
		// send reads the canvas.
		source.addListener(this);
	}

	/**
	 * Left empty so SWT accepts this Shell subclass, which the inherited check would otherwise
	 * refuse.
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * Decodes a JPEG frame and shows it; throws once the window is closed.
	 */
	public void send(byte[] data) {
		// The exception lets the caller that pushes frames learn that the viewer has been closed.
		if (isDisposed()) {
			throw new IllegalStateException("viewer closed");
		}
		// Decoding happens here on the caller's thread; only the Image creation and painting run
		// on the UI thread.
		final ImageData imageData = new ImageData(new ByteArrayInputStream(data));
		getDisplay().asyncExec(new Runnable() {
			@Override
			public final void run() {
				// A frame queued just before the window closed can run after disposal, so it is
				// dropped.
				if (canvas.isDisposed()) {
					return;
				}
				Image old = frame;
				frame = new Image(getDisplay(), imageData);
				// On the first frame the canvas takes the frame's size and computeTrim adds the
				// window borders and title to it, so a 360 by 640 frame gets a 360 by 640 canvas
				// in a slightly larger window.
				if (old == null) {
					canvas.setSize(imageData.width, imageData.height);
					Rectangle trim = computeTrim(0, 0, imageData.width, imageData.height);
					setSize(trim.width, trim.height);
				} else {
					// The old image is disposed only after the new one is assigned, because each
					// Image holds native resources that the garbage collector does not free.
					old.dispose();
				}
				canvas.redraw();
			}
		});
	}

	private void touch(String action, MouseEvent e) {
		if (frame == null) {
			return;
		}
		// The multiplication comes before the integer division to keep precision: a click at x 90
		// on a 360-wide frame of a 720-wide phone gives 90 * 720 / 360 = 180.
		int x = e.x * phoneWidth / frame.getBounds().width;
		int y = e.y * phoneHeight / frame.getBounds().height;
		try {
			if ("down".equals(action)) {
				client.touchDown(x, y);
			} else if ("move".equals(action)) {
				client.touchMove(x, y);
			} else {
				client.touchUp(x, y);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void key(KeyEvent e) {
		try {
			switch (e.keyCode) {
			case SWT.CR:
			case SWT.KEYPAD_CR:
				client.press("KEYCODE_ENTER");
				break;
			case SWT.BS:
				client.press("KEYCODE_DEL");
				break;
			case SWT.ESC:
				client.press("KEYCODE_BACK");
				break;
			case SWT.ARROW_LEFT:
				client.press("KEYCODE_DPAD_LEFT");
				break;
			case SWT.ARROW_RIGHT:
				client.press("KEYCODE_DPAD_RIGHT");
				break;
			case SWT.ARROW_UP:
				client.press("KEYCODE_DPAD_UP");
				break;
			case SWT.ARROW_DOWN:
				client.press("KEYCODE_DPAD_DOWN");
				break;
			default:
				// Control characters below space and DEL are not typed, so only printable
				// characters reach typeText, for example 'a' becomes typeText("a").
				if (e.character >= ' ' && e.character != SWT.DEL) {
					client.typeText(String.valueOf(e.character));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
