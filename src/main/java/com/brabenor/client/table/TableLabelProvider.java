/*
 * Fills each table cell by calling, through reflection, the getter that the column model maps to
 * that column's index, and it shows no images.
 */
package com.brabenor.client.table;

import com.brabenor.client.ui.TableColumns;

import java.lang.reflect.Method;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Column i's text is the value of the i-th column's getter on the row.
 */
public class TableLabelProvider extends LabelProvider implements ITableLabelProvider {
	private TableColumns columns;

	public TableLabelProvider(TableColumns columns) {
		this.columns = columns;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		try {
			// The getter is looked up under the Integer index and called with no arguments on the
			// row object.
			Object value = ((Method) columns.getters().get(Integer.valueOf(columnIndex))).invoke(element);
			// A null value shows as an empty cell instead of the text "null".
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
