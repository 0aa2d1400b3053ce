package com.brabenor.client.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabenor.client.config.AppPaths;
import com.brabenor.client.search.PoiPlace;
import com.brabenor.client.table.TableContentProvider;
import com.brabenor.client.table.TableLabelProvider;
import com.brabenor.client.util.PropertiesFiles;

import java.io.File;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The session list kept in the preferences, and the table columns that read a row's getters.
 */
class TableColumnsTest {

	@Test
	void sessionsMatchAndAreRemovedAsWholeIds() {
		new File(AppPaths.PREFERENCES_FILE).delete();
		assertFalse(TableColumns.hasSession("a"));
		TableColumns.addSession("xa");
		TableColumns.addSession("a");
		TableColumns.addSession("a");
		TableColumns.addSession("ab");
		assertTrue(TableColumns.hasSession("ab"));
		assertFalse(TableColumns.hasSession("b"));
		TableColumns.removeSession("a");
		assertFalse(TableColumns.hasSession("a"));
		assertEquals("xa,ab,", PropertiesFiles.load(AppPaths.PREFERENCES_FILE).getProperty("session"));
	}

	@Test
	void eachColumnShowsItsGettersValue() {
		Shell shell = new Shell(Display.getDefault());
		TableViewer viewer = new TableViewer(shell);
		TableColumns columns = new TableColumns(PoiPlace.class);
		columns.addColumn(viewer.getTable(), 100, "name", "Name");
		columns.addColumn(viewer.getTable(), 100, "phone");
		viewer.setContentProvider(new TableContentProvider());
		viewer.setLabelProvider(new TableLabelProvider(columns));
		PoiPlace place = new PoiPlace();
		place.setName("Hotel Lotus");
		place.setPhone("13812345678");
		viewer.setInput(List.of(place));
		assertEquals("Hotel Lotus", viewer.getTable().getItem(0).getText(0));
		assertEquals("13812345678", viewer.getTable().getItem(0).getText(1));
		assertEquals("phone", viewer.getTable().getColumn(1).getText());
		shell.setSize(400, 300);
		shell.layout();
		assertTrue(viewer.getTable().getColumn(1).getWidth() >= 100);
		shell.dispose();
	}
}
