/*
 * Renames one Device. Enter in the text field or a click on the save label runs validateAndSave.
 * The new name is checked against every online and offline device in the main frame's list panel
 * before being sent with DeviceApi.updateDevice. The dialog closes only when that call succeeds.
 */
package com.brabenor.client.devicelist;

import com.brabenor.client.api.DeviceApi;
import com.brabenor.client.model.Device;
import com.brabenor.client.i18n.Messages;
import com.brabenor.client.ui.Theme;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * device setting dialog.
 * 
 */
public final class DeviceSettingDialog extends BaseDialog {

    /**
     * Edited in place, and compared by identity in the duplicate checks.
     */
    private Device device;
    private Text nameText;
    private Label errorLabel;

    /**
     * Constructor.
     * 
     * @param shell shell
     * @param device device
     */
    public DeviceSettingDialog(final Shell shell, final Device device) {
        super(shell);
        this.device = device;
    }

    @Override
    protected void createContent(final Composite container) {

        Composite detail = new Composite(container, SWT.NONE);
        detail.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        // Null layout: the field, error text and save label are placed by pixel bounds.
        detail.setLayout(null);

        Label nameLabel = new Label(detail, SWT.NONE);
        nameLabel.setText(Messages.getString("device.setting.dialog.name"));
        nameLabel.setBounds(20, 20, 40, 30);

        nameText = new Text(detail, SWT.BORDER);
        nameText.setBounds(70, 20, 200, 30);
        nameText.setText(device.getName());

        // keyPressed clears any error as soon as the user types. Only the release of the Enter key
        // triggers a save.
        nameText.addKeyListener(new KeyListener() {

            public void keyReleased(final KeyEvent e) {
                switch (e.keyCode) {
                    case SWT.CR:
                        validateAndSave();
                        break;
                    default:
                        break;
                }
            }

            public void keyPressed(final KeyEvent e) {
                errorLabel.setText("");
            }
        });

        // Created after the key listener that uses it, but that listener only runs once keys
        // arrive, by which time this field is set.
        errorLabel = new Label(detail, SWT.NONE);
        errorLabel.setBounds(70, 55, 200, 20);
        errorLabel.setForeground(Theme.ERROR_FOREGROUND);

        Label saveLabel = new Label(detail, SWT.NONE);
        saveLabel.setText(Messages.getString("device.setting.dialog.save"));
        saveLabel.setBounds(250, 80, 30, 30);
        saveLabel.addMouseListener(new MouseListener() {

            public void mouseUp(final MouseEvent e) {
                validateAndSave();
            }

            public void mouseDown(final MouseEvent e) {
            }

            public void mouseDoubleClick(final MouseEvent e) {
            }
        });

    }

    @Override
    protected boolean isResizable() {
        // The content uses fixed pixel bounds, which would not follow a resize.
        return false;
    }

    @Override
    protected String getTitle() {
        return Messages.getString("device.setting.dialog.title");
    }

    @Override
    protected Point getInitialSize() {
        return new Point(300, 150);
    }

    private void validateAndSave() {
        String name = this.nameText.getText();
        // Only an empty string is rejected; a name made of spaces goes on to the duplicate checks.
        if (name == null || "".equals(name)) {
            this.errorLabel.setText(Messages.getString("device.setting.dialog.isnull"));
            nameText.setFocus();
            return;
        }

        // check if any double name.
        for (Device dev : (List<Device>) MainFrame.instance.getDeviceListPanel().getOnlineDevices()) {
            // Exact, case-sensitive match; the device being edited is skipped, so keeping its name
            // unchanged is not a duplicate.
            if (dev != device && dev.getName().equals(name)) {
                this.errorLabel.setText(Messages.getString("device.setting.dialog.online.double"));
                nameText.setFocus();
                return;
            }
        }

        // Checked after the online list, so a name used in both lists reports the online clash.
        for (Device dev : (List<Device>) MainFrame.instance.getDeviceListPanel().getOfflineDevices()) {
            if (dev != device && dev.getName().equals(name)) {
                this.errorLabel.setText(Messages.getString("device.setting.dialog.offline.double"));
                nameText.setFocus();
                return;
            }
        }

        // The local model is changed before DeviceApi.updateDevice and set back if the server has
        // not saved it; else the dialog closes and the registry refreshes.
        String oldName = this.device.getName();
        this.device.setName(name);

        // On failure the old name is restored and the dialog stays open with an error, so the user
        // can try again.
        if (!DeviceApi.updateDevice(device)) {
            this.device.setName(oldName);
            this.errorLabel.setText(Messages.getString("ui.mainframe.device.save.error"));
            return;
        }
        okPressed();
        MainFrame.instance.refresh();
    }
}
