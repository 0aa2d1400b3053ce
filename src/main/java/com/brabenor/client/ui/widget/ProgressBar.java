/*
 * A double-buffered canvas that draws the left part of the progress bar image in proportion to a 0
 * to 100 value; setProgress stores the value and repaints.
 */
package com.brabenor.client.ui.widget;

import com.brabenor.client.ui.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Draws the progress bar image filled to the percentage.
 */
public class ProgressBar extends Canvas {
	private int progress;

	public ProgressBar(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addPaintListener(new PaintListener() {
			public void paintControl(final PaintEvent e) {
				Rectangle b = Images.PROGRESS_BAR.getBounds();
				// For an image 200 wide, progress 37 draws the leftmost 74 columns; progress 0
				// draws nothing.
				int width = b.width * progress / 100;
				if (width > 0) {
					e.gc.drawImage(Images.PROGRESS_BAR, 0, 0, width, b.height, 0, 0, width, b.height);
				}
			}
		});
	}

	public void setProgress(int progress) {
		this.progress = progress;
		redraw();
	}
}
