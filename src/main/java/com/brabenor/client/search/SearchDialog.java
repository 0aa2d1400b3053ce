/*
 * Builds a search dialog where the user types a keyword and picks a city, starts a search and
 * reads results in a three-column table. The static initializer fills cityCodes once per class
 * load and copies its keys into cityNames, which feeds auto-completion on the city combo.
 * createContent lays out an input row, the result table and a status label, then wires two
 * buttons. Search checks the city text, swaps the button states and hands every widget to a new
 * SearchSelectionListener. Stop cancels whatever searcher the dialog holds, and the searcher field
 * is the only state the two handlers share.
 */
package com.brabenor.client.search;

import com.brabenor.client.ui.Theme;
import com.brabenor.client.ui.TableColumns;
import com.brabenor.client.device.ImageDataSource;
import com.brabenor.client.devicelist.BaseDialog;
import com.brabenor.client.table.TableContentProvider;
import com.brabenor.client.table.TableLabelProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.AutoCompleteField;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Supplies its content, title, size and resize policy through the protected overrides below.
 */
public final class SearchDialog extends BaseDialog {
    /**
     * Search to cancel when stop is clicked. Nothing in this class assigns it, so a stop click
     * does nothing until other code sets it.
     */
    PoiSearcher searcher;
    /**
     * Built once in the static block from the keys of cityCodes and shared by every dialog
     * instance. It is the proposal set for the city combo's auto-completion.
     */
    private static String[] cityNames;
    /**
     * Raw Map without generics, so keys come back as Object and are cast to String when copied
     * into cityNames. It is package-visible and non-final, but cityNames is built from it only
     * once, so later changes to the map are not reflected in the proposals.
     */
    static Map cityCodes;
    static {
        // A HashMap keeps one entry per distinct key, and a repeated put replaces the earlier
        // value instead of adding an entry. The map's size therefore counts distinct keys, not put
        // calls.
        cityCodes = new HashMap();
        cityCodes.put("",""); cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("",""); cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("","");cityCodes.put("","");cityCodes.put("","");
        cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); 
        cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("","");cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); 
        cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("","");       
        cityCodes.put("","");  cityCodes.put("","");  cityCodes.put("","");    cityCodes.put("","");
        cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("","");     cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("",""); cityCodes.put("","");
        
        // keys of the map feed the auto-completion of the city combo
        int cursor =0;
        // Sized only after every put has run, so the array has exactly one slot per map key. Its
        // order follows HashMap iteration, not the order of the puts.
        cityNames = new String[cityCodes.size()];
        // cursor runs from 0 to size-1. keySet yields exactly size() keys, so the array fills with
        // no gaps and no overflow.
        for(Object key:cityCodes.keySet()){
            cityNames[cursor++] = (String)key;
        }
    }
    /**
     * Parents the dialog on whichever shell is active on the default display at construction time.
     * Construct it on the UI thread, because SWT rejects widget access from other threads.
     */
    public SearchDialog(){
        super(Display.getDefault().getActiveShell());
    }
    @Override
    protected final void createContent(Composite container) {
        container.setLayout(new GridLayout());
        Composite top = new Composite(container,SWT.NONE);
        top.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Fifty columns is more than the seven controls added to top, so all of them land on one
        // row from left to right, with the unused cells trailing.
        top.setLayout(new GridLayout(50, false));
        Label keywordLabel = new Label(top, SWT.LEFT);
        keywordLabel.setText("");
        Text keywordText = new Text(top,SWT.BORDER);
        // The keyword and city inputs both get the same 150 width, so the two fields match in
        // size.
        keywordText.setLayoutData(ImageDataSource.widthData(150, null));
        keywordText.setBackground(Theme.INPUT_BACKGROUND);
        Label cityLabel = new Label(top, SWT.LEFT);
        cityLabel.setText("");
        Combo cityCombo = new Combo(top,SWT.BORDER);
        cityCombo.setLayoutData(ImageDataSource.widthData(150, null));
        cityCombo.setBackground(Theme.INPUT_BACKGROUND);
        // AutoCompleteField offers the entries of cityNames that start with the typed text.
        // ComboContentAdapter lets it read and replace the combo's text. The combo stays editable,
        // so any text can still be entered.
        new AutoCompleteField(cityCombo,
                new ComboContentAdapter(),cityNames);
        Button searchBtn = new Button(top,SWT.PUSH);
        searchBtn.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false,false));
        searchBtn.setText("");
        Button stopBtn = new Button(top,SWT.PUSH);
        stopBtn.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false,false));
        stopBtn.setText("");
        // Stop starts disabled. Only the search handler enables it, and only after the city check
        // passes.
        stopBtn.setEnabled(false);
        Composite grid = new Composite(container, SWT.NONE);
        // TableColumnLayout sizes the columns of the one table inside its composite. That is why
        // the table sits in its own wrapper instead of directly in container.
        TableColumnLayout tableLayout = new TableColumnLayout();
        grid.setLayout(tableLayout);
        // Gives the result area 480 pixels of height at full width. Together with the input row
        // and the 20-pixel status label, this has to fit in the 600-pixel initial height.
        grid.setLayoutData(ImageDataSource.heightData(480, GridData.FILL_HORIZONTAL));
        
        // FULL_SELECTION highlights the whole row when a result is selected, not just the first
        // cell.
        final TableViewer tableViewer = new TableViewer(grid, SWT.FULL_SELECTION
                | SWT.BORDER);
        final Table table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Column descriptors are built against PoiPlace.class. The three widths total 200 + 150 +
        // 400 = 750 pixels, which fits inside the 910-pixel dialog width.
        TableColumns tableColumns = new TableColumns(PoiPlace.class);
        tableColumns.addColumn(table, 200, "", "");
        tableColumns.addColumn(table, 150, "", "");
        tableColumns.addColumn(table, 400, "", "");
        // The label provider reads through the same tableColumns object. Cell text therefore
        // follows the columns exactly as they were added above.
        tableViewer.setContentProvider(new TableContentProvider());
        tableViewer.setLabelProvider(new TableLabelProvider(tableColumns));

        // Status line under the table. The search handler clears it before each accepted search
        // and passes it to the listener along with the other widgets.
        Label msg = new Label(container, SWT.BORDER);
        msg.setLayoutData(ImageDataSource.heightData(20, GridData.FILL_HORIZONTAL));
        // Runs on the UI thread whenever the search button is clicked. The anonymous class
        // captures cityCombo, msg, stopBtn and searchBtn, which are effectively final locals of
        // createContent.
        searchBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String key = cityCombo.getText();
                // Only the city is required. Null, or text that trims to empty (for example three
                // spaces), shows a warning and returns before any button state changes, so the
                // dialog stays ready for another try. The keyword field is never checked here.
                if (key == null || "".equals(key.trim())) {
                    MessageDialog.openWarning(null, "", "");
                    return;
                }
                msg.setText("");
                // Stop is enabled and search disabled before delegating. A second click therefore
                // cannot start an overlapping search while the first one is being handled.
                stopBtn.setEnabled(true);
                searchBtn.setEnabled(false);
                // A new listener is built on every accepted click and given this dialog plus every
                // widget it touches, then called with the same event. Nothing in this handler
                // re-enables search or disables stop again, so any reset happens outside it.
                new SearchSelectionListener(SearchDialog.this, cityCombo, msg, searchBtn, stopBtn, tableViewer, keywordText).widgetSelected(e);
            }// end widgetSelected
        });

        // The null check covers a stop click before any searcher has been set. Cancelling changes
        // no button state in this class, so the buttons stay as the search handler left them.
        stopBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (searcher != null)
                    searcher.cancel();
            }
        });
    }
    @Override
    protected final boolean isResizable() {
        return false;
    }
    @Override
    protected final String getTitle() {
        // An empty title string, so the window's title bar shows no text.
        return "";
    }
    @Override
    protected final Point getInitialSize() {
        // 910 by 600 pixels leaves room for the 750 pixels of table columns plus borders, and for
        // the 480-pixel result area below the input row.
        return new Point(910, 600);
    }
}
