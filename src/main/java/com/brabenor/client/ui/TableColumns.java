package com.brabenor.client.ui;

import com.brabenor.client.config.AppPaths;
import com.brabenor.client.util.PropertiesFiles;
import com.brabenor.client.util.ReflectionUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableColumns {
	public int index;
	public Map getters;
	public Class beanClass;
	
	public TableColumns() {
	}
	
	/**
	 * The "session" property is a comma-terminated list, e.g. "a,b,". Only a whole id matches, so
	 * "b" does not match an id "ab".
	 */
	public static boolean hasSession(String sessionId) {
		boolean flag = false;
		String value = PropertiesFiles.load(AppPaths.PREFERENCES_FILE).getProperty(
				"session");
		if (value != null && ("," + value).contains("," + sessionId + ",")) {
			flag = true;
		}
		return flag;
	}

	public static void addSession(String sessionId) {
		String value;
		try {
			value = PropertiesFiles.load(AppPaths.PREFERENCES_FILE).getProperty(
					"session");
			if (value == null) {
				// Each id is stored with a trailing comma so removeSession can cut "id," without
				// touching its neighbours.
				value = sessionId + ",";
			} else {
				// Adding the same id twice stores it twice, e.g. "a,a,".
				value += sessionId + ",";
			}
			PropertiesFiles.setProperty(AppPaths.PREFERENCES_FILE, "session", value);
		} catch (Exception e) {
		}
	}

	public static void removeSession(String sessionId) {
		String value;
		try {
			value = PropertiesFiles.load(AppPaths.PREFERENCES_FILE).getProperty(
					"session");
			if (value == null) {
				return;
			}
			// Removes every occurrence of the whole id, including any duplicates; an id ending in
			// this one stays, e.g. removing "a" from "xa,a," leaves "xa,".
			value = ("," + value).replaceAll("," + Pattern.quote(sessionId) + "(?=,)", "").substring(1);
			PropertiesFiles.setProperty(AppPaths.PREFERENCES_FILE, "session",
					value);
		} catch (Exception e) {
		}
	}
	
	public TableColumns(Class beanClass) {
		index = 0;
		getters = new HashMap();
		this.beanClass = beanClass;
	}

	/**
	 * Builds a bean getter name from a property name: "name" becomes "getName". An empty name
	 * throws from substring.
	 */
	private static String getterName(String name) {
		return "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
	}
	
	public void addColumn(Table table, int width, boolean resizable,
			boolean moveable, String id, String name) {
		// The widths are kept by the TableColumnLayout of the table's parent, one for all columns.
		TableColumnLayout layout = table.getParent().getLayout() instanceof TableColumnLayout
				? (TableColumnLayout) table.getParent().getLayout() : new TableColumnLayout();

		TableColumn col = new TableColumn(table, SWT.NONE);
		ColumnPixelData pixelData = new ColumnPixelData(width, resizable,
				moveable);
		layout.setColumnData(col, pixelData);
		table.getParent().setLayout(layout);
		col.setText(name);

		// Keys are consecutive Integer column positions from 0, so getters.get(i) gives the getter
		// for the i-th added column.
		getters.put(index++, ReflectionUtils.getMethod(beanClass, getterName(id)));
	}

	public void addColumn(Table table, int width, boolean resizable,
			boolean moveable, String id) {
		addColumn(table, width, resizable, moveable, id, id);
	}

	public void addColumn(Table table, int width, String name) {
		addColumn(table, width, true, true, name, name);
	}
	
	public void addColumn(Table table, int width, String id, String name) {
		addColumn(table, width, true, true, id, name);
	}

	public Map getters() {
		return getters;
	}
	
}
