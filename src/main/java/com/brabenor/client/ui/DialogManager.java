package com.brabenor.client.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Keeps every registered shell and dialog so closeAll can close them together; entries are never
 * removed, so a closed one stays in the lists and closeAll passes over it.
 */
public final class DialogManager {
	private static DialogManager instance = new DialogManager();
	
	private List shells = new ArrayList();
	private List dialogs = new ArrayList();
	
	public final void addShell(Shell shell) {
		shells.add(shell);
	}
	
	public final void addDialog(Dialog dialog) {
		dialogs.add(dialog);
	}
	
	public final void closeAll() {
		// Shells close before dialogs; both lists are walked in the order they were added.
		for (Iterator iterator = shells.iterator(); iterator.hasNext();) {
			Shell shell = (Shell) iterator.next();
			if (!shell.isDisposed()) {
				shell.close();
			}
		}
		
		for (Iterator iterator = dialogs.iterator(); iterator.hasNext();) {
			Dialog dialog = (Dialog) iterator.next();
			dialog.close();
		}
	}
	
	public static DialogManager getInstance() {
		return instance;
	}
	
}
