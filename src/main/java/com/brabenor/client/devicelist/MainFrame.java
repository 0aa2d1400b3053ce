/*
 * Builds the main window in a two-column grid. The user's picture and the console button share the
 * first row, and the filter, the online/offline panel and the device list each span both columns.
 * Refresh is the central step: it passes the filter text and the selected state to the device
 * list, then has the list report its counts, which come back through onCountChanged to the state
 * panel. Typing in the filter and switching state both lead to refresh. Other classes reach the
 * window through the static instance.
 */
package com.brabenor.client.devicelist;

import com.brabenor.client.config.AppPaths;
import com.brabenor.client.device.widgets.ImageCanvas;
import com.brabenor.client.i18n.Messages;
import com.brabenor.client.ui.Images;
import com.brabenor.client.ui.listener.DeviceCountListener;
import com.brabenor.client.ui.widget.DualStatePanel;
import com.brabenor.client.ui.widget.StateListener;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The main window: the user's picture, the console button, the name filter, the online/offline
 * switch and the device list.
 */
public final class MainFrame extends Shell implements DeviceCountListener, StateListener {
	/**
	 * Set by the constructor, so it stays null until the window is built. DeviceManager and
	 * DeviceThread read it from their UI-thread runnables.
	 */
	public static MainFrame instance;

	private ImageCanvas pictureView;
	private Text filterText;
	private DualStatePanel statePanel;
	private DeviceListPanel deviceListPanel;
	private HintPopup hintPopup;
	/**
	 * Guards openBrowser. Only setBrowserOpen can clear it, and while it is true, clicks on the
	 * console button do nothing.
	 */
	private boolean browserOpen;

	public MainFrame(Display display) {
		super(display, SWT.SHELL_TRIM);
		instance = this;
		setText(Messages.getString("ui.mainframe.title"));
		setImage(Images.APP_ICON);
		setSize(380, 620);
		setLayout(new GridLayout(2, false));

		pictureView = new ImageCanvas(this, Images.previewFrame);
		pictureView.setLayoutData(new GridData(64, 64));
		File avatar = new File(AppPaths.avatarDir, "avatar.png");
		// A saved avatar.png in the avatar folder replaces the bundled default picture.
		pictureView.setPicture(avatar.exists() ? new Image(display, avatar.getPath()) : Images.defaultPicture);
		pictureView.setToolTipText(Messages.getString("ui.mainframe.icon.title"));
		pictureView.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// A click on the picture opens the upload dialog.
				new PictureUploadDialog(MainFrame.this).open();
			}
		});

		Button consoleButton = new Button(this, SWT.PUSH);
		consoleButton.setText(Messages.getString("ui.mainframe.console"));
		consoleButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		consoleButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				openBrowser();
			}
		});

		filterText = new Text(this, SWT.BORDER | SWT.SEARCH);
		filterText.setMessage(Messages.getString("ui.mainframe.filter"));
		filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		filterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The list is filtered again after every change to the text, not only when Enter
				// is pressed.
				refresh();
			}
		});

		statePanel = new DualStatePanel(this, SWT.NONE);
		GridData stateData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		stateData.heightHint = 40;
		statePanel.setLayoutData(stateData);

		deviceListPanel = new DeviceListPanel(this, SWT.NONE);
		((GridData) deviceListPanel.getLayoutData()).horizontalSpan = 2;
		deviceListPanel.setListener(this);

		// The layout runs first so the state panel has its bounds before createPanels is called.
		layout(true, true);
		statePanel.createPanels();
		// The listener is added only after the panels exist, and each state change then calls
		// refresh.
		statePanel.addListener(this);

		hintPopup = new HintPopup(this);
	}

	@Override
	protected void checkSubclass() {
	}

	/**
	 * Shows the window; the hint popup's event loop then runs until the window is closed.
	 */
	@Override
	public void open() {
		super.open();
		// Fills the list right after the window is shown, because the constructor does not filter
		// it.
		refresh();
		hintPopup.open();
	}

	private void openBrowser() {
		if (!browserOpen) {
			setBrowserOpen(true);
			BrowserDialog dialog = new BrowserDialog(this);
			// Not blocking keeps this method, and the main window, running while the console is
			// open.
			dialog.setBlockOnOpen(false);
			dialog.open();
		}
	}

	public void setBrowserOpen(boolean browserOpen) {
		this.browserOpen = browserOpen;
	}

	/**
	 * In skin mode the console is shrunk to its mini skin and this window gets out of the way.
	 */
	public void setSkinMode(boolean skinMode) {
		// The window is hidden rather than closed, so it keeps its state and can be shown again.
		setVisible(!skinMode);
	}

	public ImageCanvas getPictureView() {
		return pictureView;
	}

	public DeviceListPanel getDeviceListPanel() {
		return deviceListPanel;
	}

	public HintPopup getHintPopup() {
		return hintPopup;
	}

	/**
	 * Shows the devices of the chosen state whose names match the filter, with the counts.
	 */
	public void refresh() {
		// The filter text and the online/offline choice (true when online is selected) decide
		// which devices the list shows.
		deviceListPanel.filterDevices(filterText.getText(), Boolean.valueOf(statePanel.isOnlineSelected()));
		// The list reports its counts to the listener set in the constructor, which is
		// onCountChanged here.
		deviceListPanel.notifyCountChanged();
	}

	public void onCountChanged(int online, int offline) {
		// Both counts are written to the state panel every time, even when only one of them
		// changed.
		statePanel.setOnlineCount(online);
		statePanel.setOfflineCount(offline);
	}

	public void onStateChanged() {
		refresh();
	}
}
