package com.brabenor.client;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;

/**
 * Runs the event loop in tests and finds and clicks controls as a user would.
 */
public final class Ui {

	/** Runs the event loop until the condition holds; false after the timeout. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + millis;
		// The condition is checked before any event is dispatched.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// With no pending event it sleeps 10 ms instead of display.sleep(), so the condition
			// is polled even when no event arrives.
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		return true;
	}

	/** The index-th control of that type below the parent, depth first. */
	public static <T extends Control> T find(Composite parent, Class<T> type, int index) {
		// A one-element array shares the countdown across the recursion.
		int[] left = { index };
		return type.cast(find(parent, type, left));
	}

	private static Control find(Composite parent, Class<?> type, int[] left) {
		for (Control child : parent.getChildren()) {
			// Counts matches depth first; a matching composite is also searched inside.
			if (type.isInstance(child) && left[0]-- == 0) {
				return child;
			}
			if (child instanceof Composite) {
				Control found = find((Composite) child, type, left);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void send(Widget widget, int type, int x, int y) {
		Event event = new Event();
		// Button 1 is the left button; notifyListeners delivers the event at once, bypassing the
		// OS.
		event.button = 1;
		event.x = x;
		event.y = y;
		widget.notifyListeners(type, event);
	}
}
