/*
 * A label that switches from its image to its hover image when the mouse enters, and back when it
 * leaves.
 */
package com.brabenor.client.devicelist.widgets;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A label that shows its hover image while the mouse is over it.
 */
public class IconButton extends Label {

	public IconButton(Composite parent, int style, final Image image, final Image hover) {
		super(parent, style);
		setImage(image);
		addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				setImage(hover);
			}

			public void mouseExit(MouseEvent e) {
				setImage(image);
			}
		});
	}

	/**
	 * An empty override lets this class extend the SWT Label, which would otherwise throw an error
	 * when subclassed.
	 */
	@Override
	protected void checkSubclass() {
	}
}
