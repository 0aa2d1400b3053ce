/*
 * A single click released on the skin button collapses the browser dialog into its mini skin.
 */
package com.brabenor.client.devicelist;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class SkinToggleListener extends MouseAdapter{
	
	private BrowserDialog owner; 
	
	SkinToggleListener(BrowserDialog dialog) {
		 this.owner = dialog;
	}
	
	public void mouseUp(MouseEvent e) {
		this.owner.applySkin();
	}
}
