/*
 * Bridges PoiSearcher callbacks, which arrive on the search thread, to the SWT UI thread by
 * posting each one through Display.asyncExec. Pages accumulate in the table's input list and
 * update the status label with the page number. The finish callback re-enables the search button
 * and disables the stop button.
 */
package com.brabenor.client.search;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

final class UiSearchListener implements PoiSearcher.SearchListener {

	private SearchSelectionListener outer;
	private final Button searchButton;
	private final Button stopButton;
	private final TableViewer resultViewer;
	private final Label statusLabel;

	UiSearchListener(SearchSelectionListener searchselectionlistener,
			Button searchbutton, Button stopbutton, TableViewer resultviewer,
			Label lable) {
		searchButton = searchbutton;
		stopButton = stopbutton;
		resultViewer = resultviewer;
		statusLabel = lable;
	}

	public final void onPage(final List resList, final int currentPage) {
		// The anonymous Runnable copies the page list, page number and widgets in its initializer
		// block, so run needs nothing else from the calling thread.
		Display.getDefault().asyncExec(new Runnable() {
			private UiSearchListener outer;
			private final TableViewer resultViewer;
			private final List places;
			private final Label statusLabel;
			private final int rpage;

			public final void run() {
				List lists;
				// This is normally the list set by SearchSelectionListener. A new list is made
				// only if the input is null.
				if ((lists = (List) resultViewer.getInput()) == null) {
					lists = new ArrayList();
				}
				lists.addAll(places);
				// Setting the same list again makes the viewer refresh and show the added rows.
				resultViewer.setInput(lists);
				statusLabel.setText("\u8930\u64b3\u58a0\u93bc\u6ec5\u50a8\u9352\u626e\ue0c7"
						+ rpage + "\u6924\ufffd");
			}

			{
				resultViewer = UiSearchListener.this.resultViewer;
				places = resList;
				statusLabel = UiSearchListener.this.statusLabel;
				rpage = currentPage;
			}
		});
	}

	/**
	 * Runs after the last page or after a cancel, so the buttons return to the idle state in both
	 * cases. Because it is posted after the page runnables, it executes after them.
	 */
	public final void onFinish() {
		Display.getDefault().asyncExec(new Runnable() {
			private UiSearchListener outer;
			private final Button searchButton;
			private final Button stopButton;

			public final void run() {
				searchButton.setEnabled(true);
				stopButton.setEnabled(false);
			}

			{
				searchButton = UiSearchListener.this.searchButton;
				stopButton = UiSearchListener.this.stopButton;
			}
		});
	}

}
