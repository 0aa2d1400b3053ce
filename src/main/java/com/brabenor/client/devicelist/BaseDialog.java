/*
 * A JFace dialog base class: the shell title comes from getTitle, and the content goes into a
 * container that fills the dialog area.
 */
package com.brabenor.client.devicelist;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog titled by getTitle, whose area createContent fills, with no button bar.
 */
public abstract class BaseDialog extends Dialog {

	public BaseDialog(Shell shell) {
		super(shell);
	}

	protected abstract void createContent(Composite container);

	protected abstract String getTitle();

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// JFace configures the shell before it builds the dialog area, so getTitle must not depend
		// on anything that createContent sets up.
		shell.setText(getTitle());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Subclasses get a one-column GridLayout container that already fills the area.
		createContent(container);
		return container;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// With no button bar there are no OK or Cancel buttons, so subclasses must provide their
		// own way to close the dialog.
		return null;
	}
}
