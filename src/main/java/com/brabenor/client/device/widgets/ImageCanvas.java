/*
 * A double-buffered canvas that stretches its picture, and then its frame image, to the whole
 * client area on each paint.
 */
package com.brabenor.client.device.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Draws a picture scaled to its size, with the frame image over it.
 */
public class ImageCanvas extends Canvas {
	private Image frame;
	private Image picture;

	public ImageCanvas(Composite parent, Image frame) {
		super(parent, SWT.DOUBLE_BUFFERED);
		this.frame = frame;
		addPaintListener(new PaintListener() {
			public void paintControl(final PaintEvent e) {
				Rectangle size = getClientArea();
				// The picture is drawn first so the frame lands on top of it. Either image may be
				// null and is then skipped, so a canvas with no picture shows only the frame.
				for (Image image : new Image[] { picture, ImageCanvas.this.frame }) {
					if (image != null) {
						Rectangle b = image.getBounds();
						e.gc.drawImage(image, 0, 0, b.width, b.height, 0, 0, size.width, size.height);
					}
				}
			}
		});
	}

	public void setPicture(Image picture) {
		this.picture = picture;
		redraw();
	}
}
