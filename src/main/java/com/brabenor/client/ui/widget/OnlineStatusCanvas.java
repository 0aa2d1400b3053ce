/*
 * Clickable canvas for one half of the online/offline toggle: it paints an active or inactive
 * image plus a localized label carrying a count. labelOnline, fixed at construction, picks the
 * message key and text position, while the online flag picks the image and background. Both
 * setters redraw, so changes show at once.
 */
package com.brabenor.client.ui.widget;

import com.brabenor.client.ui.Fonts;
import com.brabenor.client.ui.Theme;
import com.brabenor.client.i18n.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public final class OnlineStatusCanvas extends Canvas implements PaintListener{
	private boolean online = false;
    public  OnlineStatusCanvas(Composite parent, Image onlineImage, Image offlineImage, boolean labelOnline){
    	super(parent, SWT.DOUBLE_BUFFERED);
        addPaintListener(this);
        // Display.getCurrent is null off the UI thread, so the canvas must be built on it.
        this.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));
        
        this.onlineImage = onlineImage;
        this.offlineImage = offlineImage;
        
        this.labelOnline = labelOnline;
    }
	
    @Override
    protected final void checkSubclass() {
    }
    
    private Image onlineImage;
    private Image offlineImage;
    
    
    private int count ;
    private boolean labelOnline;
    
    @Override
	public final void paintControl(PaintEvent e) {
    	if(online) {
    		// Positions are fixed offsets from the centre: on a 100x40 canvas the active image's
    		// top-left lands at (-5, 10).
    		e.gc.drawImage(onlineImage,  this.getBounds().width/2-55, this.getBounds().height/2-10);
    	} else {
    		e.gc.drawImage(offlineImage,  this.getBounds().width/2-50, this.getBounds().height/2-10);
    	}
    	e.gc.setFont(Fonts.defaultFont);
    	if(labelOnline) {
    		// The count is passed as the message argument, so the key's pattern decides where it
    		// appears.
    		e.gc.drawText(Messages.get("ui.mainframe.online", count), this.getBounds().width/2-30, this.getBounds().height/2 - 8, true);
    	} else {
    		e.gc.drawText(Messages.get("ui.mainframe.offline", count), this.getBounds().width/2-25, this.getBounds().height/2 - 8, true);
    	}
	}

    public final void setCount(int count) {
    	this.count = count;
    	this.redraw();
    }

	/**
	 * @return the online
	 */
	private boolean isOnline() {
		return online;
	}

	/**
	 * @param online the online to set
	 */
	public final void setOnline(boolean online) {
		this.online = online;
		if(this.online) {
			this.setBackground(Theme.selectedColor);
		} else {
			// A null background falls back to the default colour.
			this.setBackground(null);
		}
		this.redraw();
	}
}
