/*
 * A two-part toggle for choosing between an online and an offline view, with an OnlineStatusCanvas
 * for each half. createPanels must run once the panel has its size, because it splits the current
 * bounds. It must also run before the count setters, which use the halves it creates. A click on
 * either half, or setSelected, highlights that half, clears the other, stores the choice and tells
 * every StateListener, which can then read isOnlineSelected.
 */
package com.brabenor.client.ui.widget;

import com.brabenor.client.ui.Images;
import com.brabenor.client.ui.Theme;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;

public final class DualStatePanel extends Composite{
	public DualStatePanel(Composite parent, int style) {
		// The style argument is not passed on; the panel is always created with SWT.NONE.
		super(parent, SWT.NONE);
		// No layout, so the absolute bounds set in createPanels stay as given.
		this.setLayout(null);
	}

	private OnlineStatusCanvas onlinePanel;
	private OnlineStatusCanvas offlinePanel;
	
	public final void createPanels() {
		onlinePanel = new OnlineStatusCanvas(this, Images.onlineActive, Images.onlineInactive, true);
		onlinePanel.setBounds(0, 0, this.getBounds().width/2, this.getBounds().height);
		onlinePanel.setBackground(Theme.selectedColor);
		onlinePanel.setOnline(true);
		
		offlinePanel = new OnlineStatusCanvas(this, Images.offlineActive, Images.offlineInactive, false);
		// For a 200x40 panel each half is 100x40, with the offline one starting at x 100; with an
		// odd width the last pixel column is left uncovered.
		offlinePanel.setBounds(this.getBounds().width/2, 0, this.getBounds().width/2, this.getBounds().height);
		
		onlinePanel.addMouseListener(new MouseAdapter() {

			@Override
			public final void mouseUp(MouseEvent e) {
				onlinePanel.setOnline(true);
				offlinePanel.setOnline(false);
				onlineSelected = true;
				notifyListeners();
			}
		});
		offlinePanel.addMouseListener(new MouseAdapter() {

			@Override
			public final void mouseUp(MouseEvent e) {
				onlinePanel.setOnline(false);
				offlinePanel.setOnline(true);
				onlineSelected = false;
				notifyListeners();
			}
		});
	}
	
	private boolean onlineSelected = true;
	
	private List listeners = new ArrayList();
	
	public final void notifyListeners() {
		for(Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			StateListener listener = (StateListener)iterator.next();
			listener.onStateChanged();
		}
	}
	
	public final void addListener(StateListener listener) {
		listeners.add(listener);
	}

	@Override
	protected final void checkSubclass() {
	}

	public final boolean isOnlineSelected() {
		return onlineSelected;
	}

	public final void setOnlineCount(int count) {
		onlinePanel.setCount(count);
	}

	public final void setOfflineCount(int count) {
		offlinePanel.setCount(count);
	}

	public final void setSelected(boolean online) {
		if(online) {
			onlinePanel.setOnline(true);
			offlinePanel.setOnline(false);
			onlineSelected = true;
		} else {
			onlinePanel.setOnline(false);
			offlinePanel.setOnline(true);
			onlineSelected = false;
		}
		// Listeners are told even when the selection did not change.
		notifyListeners();
	}
}
