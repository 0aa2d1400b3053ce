/*
 * A bordered Combo that paints a localized hint in the theme's hint color while its text is blank
 * and it lacks focus. The style argument is ignored. Focus changes trigger a redraw, so the hint
 * appears or disappears at once.
 */
package com.brabenor.client.ui2;

import com.brabenor.client.i18n.Messages;
import com.brabenor.client.ui.Theme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public final class HintCombo extends Combo {

	public HintCombo(Composite parent, int style) {
		super(parent, SWT.BORDER);
		addPaintListener(new PaintListener() {
			public final void paintControl(PaintEvent paintevent) {
				String s;
				if ((s = getText()) == null || "".equals(s.trim())) {
					// A focused blank field shows no hint, so the user types into an empty box.
					if (isFocusControl()) {
						return;
					}
					paintevent.gc
							.setForeground(Theme.hintColor);
					paintevent.gc.drawText(
							Messages.getString("custom.usercombo.lable"),
							5, 2);
				}
			}
		});
		addFocusListener(new FocusListener() {

			public final void focusLost(FocusEvent focusevent) {
				redraw();
			}

			public final void focusGained(FocusEvent focusevent) {
				redraw();
			}
		});
	}

	/**
	 * Left empty so SWT permits subclassing Combo, which its default check rejects.
	 */
	protected final void checkSubclass() {
	}
}
