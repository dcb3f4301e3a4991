/*
 * A read-only property sheet entry that stores a display name, a description, a text value and a
 * list of child entries, all set through its own setters. The property sheet reads these back
 * through the getters. Editing, listener registration, categories, filters, help ids and images
 * are left empty or return null, so the entry can only be shown, not changed.
 */
package com.jalsazo.graph.ui.component;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySheetEntryListener;

public class GraphCursorPropertySheetEntry implements IPropertySheetEntry {

	private List<IPropertySheetEntry> childEntries = new ArrayList<IPropertySheetEntry>();
	private String description;
	private String displayName;
	private String valueAsString;
	
	
	@Override
	public void addPropertySheetEntryListener(IPropertySheetEntryListener listener) {

	}

	@Override
	public void applyEditorValue() {

	}

	@Override
	public void dispose() {
	}

	@Override
	public String getCategory() {
		return null;
	}

	@Override
	public IPropertySheetEntry[] getChildEntries() {
		// A new array is built from the list on each call.
		return childEntries.toArray(new IPropertySheetEntry[childEntries.size()]);
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public CellEditor getEditor(Composite parent) {
		// With no cell editor returned, the property sheet cannot edit this entry's value.
		return null;
	}

	@Override
	public String getErrorText() {
		return null;
	}

	@Override
	public String[] getFilters() {
		return null;
	}

	@Override
	public Object getHelpContextIds() {
		return null;
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public String getValueAsString() {
		return valueAsString;
	}

	@Override
	public boolean hasChildEntries() {
		
		// Returns true only after addChildEntry has added at least one child.
		if(childEntries == null) {
			return false;
		}
		
		if(childEntries.size() > 0) {
			return true;
		}
			
		return false;
	}

	@Override
	public void removePropertySheetEntryListener(IPropertySheetEntryListener listener) {

	}

	@Override
	public void resetPropertyValue() {

	}

	@Override
	public void setValues(Object[] values) {
		
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public void setValueAsString(String valueAsString) {
		this.valueAsString = valueAsString;
	}
	
	/**
	 * Children are kept in the order they were added, and the same entry may be added more than
	 * once.
	 */
	public void addChildEntry(IPropertySheetEntry pChildEntries) {
		this.childEntries.add(pChildEntries);
	}

}
