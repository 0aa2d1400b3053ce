/*
 * Creates the interface fonts once, on the default display, when the class is first used. MESSAGE
 * and messageFont point to the same font.
 */
package com.brabenor.client.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * The fonts of the user interface.
 */
public final class Fonts {
	public static final Font defaultFont = new Font(Display.getDefault(), "Sans", 10, SWT.NORMAL);
	public static final Font titleFont = new Font(Display.getDefault(), "Sans", 12, SWT.BOLD);
	public static final Font MESSAGE = new Font(Display.getDefault(), "Sans", 11, SWT.NORMAL);
	public static final Font messageFont = MESSAGE;
}
