/*
 * Drags a shell with no trim: a left-button press records the mouse position in display
 * coordinates, each move shifts the shell by the distance moved since the last event, and a
 * release ends the drag.
 */
package com.brabenor.client.devicelist.widgets;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Moves a shell without trim while the mouse drags it.
 */
public class DragHandler implements MouseListener, MouseMoveListener {
	private Shell shell;
	private Point start;

	public DragHandler(Shell shell) {
		this.shell = shell;
	}

	public void mouseDown(MouseEvent e) {
		// Only the left button starts a drag.
		if (e.button == 1) {
			// Display coordinates stay correct while the shell moves under the mouse, whereas
			// widget-relative coordinates would shift along with it.
			start = ((Control) e.widget).toDisplay(e.x, e.y);
		}
	}

	public void mouseMove(MouseEvent e) {
		if (start != null) {
			Point now = ((Control) e.widget).toDisplay(e.x, e.y);
			Point location = shell.getLocation();
			shell.setLocation(location.x + now.x - start.x, location.y + now.y - start.y);
			// Each move applies only its own step. For example, going from (100,100) to (105,98)
			// moves the shell 5 right and 2 up.
			start = now;
		}
	}

	public void mouseUp(MouseEvent e) {
		start = null;
	}

	public void mouseDoubleClick(MouseEvent e) {
	}
}
