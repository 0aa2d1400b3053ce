package com.brabenor.client.devicelist;

import com.brabenor.client.i18n.Messages;
import com.brabenor.client.ui.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The window that shows an update being installed, then that it is done.
 */
public final class MainWindow extends Shell {
	private Label messageLabel;

	public MainWindow() {
		super(Display.getDefault(), SWT.DIALOG_TRIM);
		setText(Messages.getString("ui.update.title"));
		setImage(Images.APP_ICON);
		setLayout(new FillLayout());
		messageLabel = new Label(this, SWT.CENTER | SWT.WRAP);
		messageLabel.setText(Messages.getString("ui.update.installing"));
		setSize(360, 120);
		// Opens itself in the constructor, so the caller gets a window that is already visible.
		open();
	}

	@Override
	protected void checkSubclass() {
	}

	/**
	 * Says, from any thread, that the update is installed or that it failed.
	 */
	public void finished(final String message) {
		// asyncExec hands the change to the UI thread; the window may be closed by then, hence the
		// disposed check.
		getDisplay().asyncExec(new Runnable() {
			@Override
			public final void run() {
				if (!isDisposed()) {
					messageLabel.setText(message);
				}
			}
		});
	}
}
