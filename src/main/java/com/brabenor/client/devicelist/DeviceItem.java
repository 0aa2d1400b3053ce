/*
 * Draws one row of the device list, placing every part at fixed pixel positions: a status icon,
 * the device name, a progress bar and small image buttons. setDevice copies a Device into these
 * widgets and picks which buttons show. A settings click opens a DeviceSettingDialog, and a
 * control click starts a DeviceThread. A delete click removes the device through the server, then
 * drops it from the offline list. setDevice must run before setVisible(true), which reads the
 * device.
 */
package com.brabenor.client.devicelist;

import com.android.ddmlib.IDevice;
import com.brabenor.client.api.DeviceApi;
import com.brabenor.client.model.Device;
import com.brabenor.client.device.ImageDataSource;
import com.brabenor.client.i18n.Messages;
import com.brabenor.client.ui.DeviceManager;
import com.brabenor.client.ui.DialogManager;
import com.brabenor.client.ui.Images;
import com.brabenor.client.ui.Theme;
import com.brabenor.client.ui.refresh.DeviceThread;
import com.brabenor.client.ui.widget.ProgressBar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * device item.
 * 
 */
public final class DeviceItem extends Composite implements MouseTrackListener {

    /**
     * Positions derive from this; with 50 the name starts at x 60 and the buttons sit at y 30.
     */
    private static int rowHeight = 50;
    /**
     * Null until setDevice is called; the click handlers and setVisible(true) read it.
     */
    private Device device;
    private Label icon;
    private Label nameLabel;
    /**
     * settingsLabel and deleteLabel share the same bounds, and setDevice never shows both:
     * settings for an online device, delete for an offline one.
     */
    private Label settingsLabel, controlLabel, deleteLabel;
    private ProgressBar progressBar;

    /**
     * Constructor.
     * 
     * @param parent parent
     */
    public DeviceItem(final Composite parent) {
        super(parent, SWT.NONE);
        this.setLayout(null);

        // for device icon
        icon = new Label(this, SWT.NONE);
        // The box is sized from the online image, so the offline image is drawn in the same box.
        icon.setBounds(5, 5, Images.DEVICE_ONLINE.getImageData().width, Images.DEVICE_ONLINE.getImageData().height);

        // for device name.
        nameLabel = new Label(this, SWT.NONE);
        nameLabel.setBounds(rowHeight + 10, 10, 180, 20);

        // setting icon.
        settingsLabel = new Label(this, SWT.NONE);
        settingsLabel.setToolTipText(Messages.getString("ui.devicelabel.setting"));
        settingsLabel.setImage(Images.SETTING);
        settingsLabel.setBounds(rowHeight + 10, rowHeight - 20, 30, 20);
        settingsLabel.setVisible(true);

        controlLabel = new Label(this, SWT.NONE);
        controlLabel.setToolTipText(Messages.getString("ui.devicelabel.control"));
        controlLabel.setImage(Images.CONTROL);
        // Placed 40 pixels right of the settings button, at x 100 when rowHeight is 50.
        controlLabel.setBounds(rowHeight + 50, rowHeight - 20, 30, 20);
        controlLabel.setVisible(true);

        deleteLabel = new Label(this, SWT.NONE);
        deleteLabel.setToolTipText(Messages.getString("ui.devicelabel.delete"));
        deleteLabel.setImage(Images.DELETE);
        deleteLabel.setBounds(rowHeight + 10, rowHeight - 20, 30, 20);
        // Hidden at first, matching the settings and control buttons being visible until setDevice
        // sets them by online state.
        deleteLabel.setVisible(false);

        // add listeners.
        settingsLabel.addMouseListener(new MouseAdapter() {
            public void mouseUp(final MouseEvent e) {
                DeviceSettingDialog dialog = new DeviceSettingDialog(settingsLabel.getShell(), device);
                DialogManager.getInstance().addDialog(dialog);
                dialog.open();
            }
        });

        controlLabel.addMouseListener(new MouseAdapter() {
            public void mouseUp(final MouseEvent e) {
                // A click on a device already marked controlling starts no second thread.
                if (!device.isControlling()) {
                    device.setControlling(Boolean.TRUE);

                    // start a new thread for the device
                    IDevice idevice = (IDevice) DeviceManager.getInstance().getDeviceMap().get(device.getId());

                    DeviceThread thread = new DeviceThread(idevice);
                    thread.start();

                    DeviceManager.getInstance().getThreadMap().put(device.getId(), thread);
                    // Re-applying the device switches the control image to CONTROL_ACTIVE now that
                    // the flag is set.
                    setDevice(device);
                }
            }
        });

        deleteLabel.addMouseListener(new MouseAdapter() {
            public void mouseUp(final MouseEvent e) {
                // Once the server has deleted it, the list entry is removed and the list refreshed,
                // which hides this item.
                if (DeviceApi.deleteDevice(device)) {
                    MainFrame.instance.getDeviceListPanel().getOfflineDevices().remove(device);
                    MainFrame.instance.refresh();
                }
            }
        });

        progressBar = new ProgressBar(this, SWT.NONE);
        progressBar.setProgress(0);
        // With rowHeight 50 the name label ends at x 240, so the bar at x 245 sits just to its
        // right.
        progressBar.setBounds(245, 15, Images.PROGRESS_BAR.getImageData().width, Images.PROGRESS_BAR.getImageData().height);

        // Each child reports to this row as well, so moving onto a label puts the hover colour
        // back after the row's own exit event cleared it.
        for (Control ctrl : this.getChildren()) {
            ctrl.addMouseTrackListener(this);
        }

        this.addMouseTrackListener(this);

    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * set device.
     * 
     * @param device device
     */
    public void setDevice(final Device device) {

        this.device = device;

        if (this.device.isControlling()) {
            controlLabel.setImage(Images.CONTROL_ACTIVE);
        } else {
            controlLabel.setImage(Images.CONTROL);
        }

        if (this.device.isOnline()) {
            this.icon.setImage(Images.DEVICE_ONLINE);
            settingsLabel.setVisible(true);
            controlLabel.setVisible(true);
            deleteLabel.setVisible(false);
        } else {
            this.icon.setImage(Images.DEVICE_OFFLINE);
            settingsLabel.setVisible(false);
            controlLabel.setVisible(false);
            deleteLabel.setVisible(true);
        }

        this.nameLabel.setText(device.getName());

        progressBar.setProgress(device.getProgress());

    }

    /**
     * Showing also refreshes the icon, name and progress from the device. Layout data is rebuilt
     * with rowHeight when shown and 0 when hidden, so hidden rows request no height.
     */
    @Override
    public void setVisible(final boolean visible) {
        super.setVisible(visible);
        if (visible) {
            if (this.device.isOnline()) {
                this.icon.setImage(Images.DEVICE_ONLINE);
            } else {
                this.icon.setImage(Images.DEVICE_OFFLINE);
            }

            this.nameLabel.setText(this.device.getName());

            progressBar.setProgress(device.getProgress());
            this.setLayoutData(ImageDataSource.heightData(rowHeight, GridData.FILL_HORIZONTAL));
        } else {
            this.setLayoutData(ImageDataSource.heightData(0, GridData.FILL_HORIZONTAL));
        }
    }

    @Override
    public void mouseEnter(final MouseEvent e) {
        this.setBackground(Theme.HOVER_BACKGROUND);
    }

    @Override
    public void mouseExit(final MouseEvent e) {
        // Null returns the row to its default background.
        this.setBackground(null);
    }

    @Override
    public void mouseHover(final MouseEvent e) {
    }

}
