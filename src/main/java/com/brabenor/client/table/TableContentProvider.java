package com.brabenor.client.table;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The rows of a table are the elements of its List input.
 */
public class TableContentProvider implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		// The input must be a List; any other type throws ClassCastException.
		return ((List) inputElement).toArray();
	}
}
