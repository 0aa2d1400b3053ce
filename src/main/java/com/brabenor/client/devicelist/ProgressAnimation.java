/*
 * Animates a canvas through the preloader frames. Start schedules a 50 ms display timer that moves
 * to the next frame and schedules itself again. Stop only clears the flag, and the chain then ends
 * at its next tick.
 */
package com.brabenor.client.devicelist;

import com.brabenor.client.ui.SplashImages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Cycles the preloader frames on a timer.
 */
public class ProgressAnimation extends Canvas {
	private int index;
	private boolean running;

	public ProgressAnimation(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED);
		addPaintListener(new PaintListener() {
			public void paintControl(final PaintEvent e) {
				e.gc.drawImage((Image) SplashImages.PROGRESS_FRAMES.get(index), 0, 0);
			}
		});
	}

	public void start() {
		// Without this guard a second start would set up a second timer chain, and the frames
		// would advance twice as fast.
		if (running) {
			return;
		}
		running = true;
		getDisplay().timerExec(50, new Runnable() {
			public void run() {
				// The chain also ends by itself once the canvas is disposed.
				if (running && !isDisposed()) {
					// The index wraps around: with n frames, index n-1 goes back to 0.
					index = (index + 1) % SplashImages.PROGRESS_FRAMES.size();
					redraw();
					getDisplay().timerExec(50, this);
				}
			}
		});
	}

	public void stop() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}
}
