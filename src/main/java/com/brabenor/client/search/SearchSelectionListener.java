/*
 * Handles the search button. It checks that the city combo holds a known city, then switches the
 * buttons to the searching state and clears the result table. It then starts a PoiSearcher for the
 * keyword over 20 pages, stored in the dialog's searcher field. A UiSearchListener attached to the
 * searcher fills the table and restores the buttons when the search ends.
 */
package com.brabenor.client.search;

import java.util.ArrayList;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 搜索的时候的监听器
 * 
 */
final class SearchSelectionListener implements SelectionListener {

	private SearchDialog dialog;
	private final Combo cityCombo;
	private final Label statusLabel;
	private final Button searchButton;
	private final TableViewer resultViewer;
	private final Button stopButton;
	private final Text keywordText;

	SearchSelectionListener(SearchDialog searchdialog, Combo citycombo, Label lable,
			Button searchbutton, Button stopbutton, TableViewer resultviewer, Text keywordtext) {
		dialog = searchdialog;
		cityCombo = citycombo;
		statusLabel = lable;
		searchButton = searchbutton;
		stopButton = stopbutton;
		resultViewer = resultviewer;
		keywordText = keywordtext;
	}

	public final void widgetSelected(SelectionEvent selectionevent) {
		// An empty city shows a status message and returns before any search starts.
		if ("".equals(cityCombo.getText())) {
			cityCombo.setFocus();
			statusLabel
					.setText("\u7487\u75af\u7ded\u934f\u30e5\u7144\u752f\ufffd");
			return;
		}
		String cityCode;
		// The combo text must be a key of SearchDialog.cityCodes, so typed text that is not in the
		// map is rejected the same way.
		if ((cityCode = (String) SearchDialog.cityCodes.get(cityCombo.getText())) == null) {
			statusLabel
					.setText("\u93ae\u3128\u7ded\u934f\u30e7\u6b91\u9369\u5ea1\u7af6\u6d93\u5d85\u6e6a\u93bc\u6ec5\u50a8\u947c\u51a8\u6d3f\u9350\ufffd");
			cityCombo.setFocus();
			return;
		}
		searchButton.setEnabled(false);
		stopButton.setEnabled(true);
		// Reset to a fresh ArrayList because UiSearchListener appends each page to the table's
		// current input list.
		resultViewer.setInput(new ArrayList());
		dialog.searcher = new PoiSearcher(keywordText
				.getText(), cityCode, 20);
		dialog.searcher
				.addListener(new UiSearchListener(this, searchButton, stopButton,
						resultViewer, statusLabel));
		dialog.searcher.start();
	}

	public final void widgetDefaultSelected(SelectionEvent selectionevent) {
	}
}
