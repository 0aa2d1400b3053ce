package com.brabenor.client.devicelist;

import com.brabenor.client.model.Device;
import com.brabenor.client.ui.listener.DeviceCountListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * device list panel.
 * 
 */
public final class DeviceListPanel extends Composite {

    /**
     * Devices now connected; updateDevice keeps a device in at most one of this list and
     * offlineDevices.
     */
    private List onlineDevices = new ArrayList();
    private List offlineDevices = new ArrayList();
    private ScrolledComposite scroller;
    private Composite content;
    private DeviceCountListener listener;

    /**
     * Constructor.
     * 
     * @param parent parent
     * @param style style
     */
    public DeviceListPanel(Composite parent, final int style) {
        // The given style is ignored; the panel always uses SWT.NONE.
        super(parent, SWT.NONE);

        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;

        this.setLayout(layout);
        final GridData gdata = new GridData(GridData.FILL_BOTH);
        this.setLayoutData(gdata);

        // The panel's GridLayout is given to the scroller too; each has GridData of its own.
        scroller = new ScrolledComposite(this, SWT.V_SCROLL);
        scroller.setLayout(layout);
        scroller.setLayoutData(new GridData(GridData.FILL_BOTH));

        content = new Composite(scroller, SWT.NONE);
        GridLayout contentlayout = new GridLayout();
        content.setLayout(contentlayout);

        // Expand flags plus setMinSize in updateDevice make the scroller show a bar once the
        // content outgrows the panel.
        scroller.setContent(content);

        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);

        ScrollBar vsb = scroller.getVerticalBar();
        vsb.setIncrement(100);
    }

    /**
     * update device item.
     * 
     * @param device device
     */
    public void updateDevice(final Device device) {

        // check if it exists in list
        if (device.isOnline()) {
            // A DeviceItem is created only for a device in neither list; one moving between lists
            // keeps its item.
            if (!onlineDevices.contains(device)) {
                if (!offlineDevices.contains(device)) {
                    DeviceItem item = new DeviceItem(content);
                    item.setDevice(device);
                }
                onlineDevices.add(device);
            } else {
                // Remove and re-add puts the changed instance at the end; relies on Device.equals
                // to match the old entry.
                onlineDevices.remove(device); // device changed.
                onlineDevices.add(device);
            }

            offlineDevices.remove(device);

        } else {
            if (!offlineDevices.contains(device)) {
                if (!onlineDevices.contains(device)) {
                    DeviceItem item = new DeviceItem(content);
                    item.setDevice(device);
                }
                offlineDevices.add(device);
            } else {
                offlineDevices.remove(device); // device changed.
                offlineDevices.add(device);
            }

            onlineDevices.remove(device);
        }

        // Relayout then recompute the content size, else the scroll range stays at the old height.
        scroller.layout(true, true);
        Point size = content.computeSize(SWT.DEFAULT, SWT.DEFAULT, true); // force scroll

        scroller.setMinSize(size);

    }

    /**
     * find device.
     * 
     * @param id id
     * 
     * @return device
     */
    public Device findDevice(final String id) {
        // Only online devices are searched; returns null for an offline or unknown id.
        for (Device device : (List<Device>) onlineDevices) {
            if (id.equals(device.getId())) {
                return device;
            }
        }

        return null;
    }

    /**
     * filter devices.
     * 
     * @param filter filter
     * @param online online?
     */
    public void filterDevices(final String filter, final Boolean online) {

        // Matching is a case-insensitive substring test; an empty filter matches every name, a
        // null filter throws.
        String ft = filter.toLowerCase();

        List toBeShown = new ArrayList();

        // Unboxing: a null online flag throws NullPointerException.
        if (online) {
            for (Device device : (List<Device>) onlineDevices) {
                if (device.getName().toLowerCase().contains(ft)) {
                    toBeShown.add(device);
                }
            }
        } else {
            for (Device device : (List<Device>) offlineDevices) {
                if (device.getName().toLowerCase().contains(ft)) {
                    toBeShown.add(device);
                }
            }
        }

        // Needs Device to be Comparable.
        Collections.sort(toBeShown);

        // show the matching devices, hide the remaining items.
        int index = 0;
        // Every child is cast to DeviceItem, so content must hold no other control; surplus items
        // are hidden, not disposed.
        for (Control c : content.getChildren()) {
            DeviceItem item = (DeviceItem) c;

            if (index < toBeShown.size()) {
                item.setDevice((Device) toBeShown.get(index));
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }

            index++;
        }

        scroller.layout(true, true);
        Point size = content.computeSize(SWT.DEFAULT, SWT.DEFAULT, true); // force scroll

        scroller.setMinSize(size);
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * @param listener the listener to set
     */
    public void setListener(final DeviceCountListener listener) {
        this.listener = listener;
    }

    /**
     * @return the onlineDevices
     */
    public List getOnlineDevices() {
        return onlineDevices;
    }

    /**
     * @return the offlineDevices
     */
    public List getOfflineDevices() {
        return offlineDevices;
    }

    /**
     * notify count changed.
     */
    public void notifyCountChanged() {
        // Throws if setListener was never called.
        listener.onCountChanged(onlineDevices.size(), offlineDevices.size());
    }

}
