/*
 * Closes the browser dialog when the close button is released, stopping any page load first and
 * clearing the main frame's browser-open flag.
 */
package com.brabenor.client.devicelist;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class BrowserCloseListener extends MouseAdapter{
	
	private BrowserDialog owner; 
	
	BrowserCloseListener(BrowserDialog dialog) {
		 this.owner = dialog;
	}
	
	public void mouseUp(MouseEvent arg0) {
		this.owner.browser.stop();
		this.owner.close();
		MainFrame.instance.setBrowserOpen(false);
	}
	
}
