/*
 * A canvas that paints one of three images, switched by mouse events. Entering shows the hover
 * image and leaving shows the normal one. Pressing shows the pressed image, and releasing shows
 * hover again.
 */
package com.brabenor.client.device.widgets;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A button drawn as the image of its state: normal, under the mouse, pressed.
 */
public class ImageButton extends Canvas {
	/**
	 * The image the paint listener draws at the top-left corner, with no scaling.
	 */
	private Image current;

	public ImageButton(Composite parent, int style, final Image normal, final Image hover, final Image pressed) {
		super(parent, style);
		current = normal;
		addPaintListener(new PaintListener() {
			public void paintControl(final PaintEvent e) {
				e.gc.drawImage(current, 0, 0);
			}
		});
		addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				show(hover);
			}

			public void mouseExit(MouseEvent e) {
				show(normal);
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				show(pressed);
			}

			public void mouseUp(MouseEvent e) {
				// The mouse-up can arrive after a press has disposed the button, and redrawing a
				// disposed control would fail.
				if (!isDisposed()) {
					show(hover);
				}
			}
		});
	}

	private void show(Image image) {
		current = image;
		redraw();
	}
}
