/*
 * Double-clicking the dialog's app icon collapses the browser dialog into its mini skin through
 * applySkin.
 */
package com.brabenor.client.devicelist;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class LogoToggleListener  extends MouseAdapter{
	
	private BrowserDialog owner; 
	
	  LogoToggleListener(BrowserDialog dialog) {
		 this.owner = dialog;
	}
	
	public void mouseDoubleClick(MouseEvent e) {
		this.owner.applySkin();
	}
}
