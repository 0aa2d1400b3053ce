/*
 * Creates the interface colours once, from RGB values between 0 and 255, when the class loads.
 * errorColor and ERROR_FOREGROUND are the same Color object.
 */
package com.brabenor.client.ui;

import org.eclipse.swt.graphics.Color;

/**
 * The colours of the user interface.
 */
public final class Theme {
	public static final Color INPUT_BACKGROUND = new Color(255, 255, 255);
	public static final Color hintColor = new Color(160, 160, 160);
	public static final Color textColor = new Color(51, 51, 51);
	public static final Color ERROR_FOREGROUND = new Color(220, 40, 40);
	public static final Color errorColor = ERROR_FOREGROUND;
	public static final Color selectedColor = new Color(200, 225, 250);
	public static final Color HOVER_BACKGROUND = new Color(235, 242, 250);
	public static final Color STATUS_FOREGROUND = new Color(255, 255, 255);
}
