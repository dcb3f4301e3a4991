/*
 * Propagates a check-mark change down through the element's subtree and then up through its
 * ancestors. A user click arrives through checkStateChanged and passes the overridable
 * onCheckStateChanged hook. checkElement reaches setCheckState directly, without calling the hook.
 * Each ancestor's mark is recomputed only from its direct children, and the walk goes upward, so
 * each level sees the marks already set on the level below.
 */
package com.jalsazo.measurement.presentation.util;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Keeps the check marks of a CheckboxTreeViewer in step: checking an element checks its whole
 * subtree, and a parent is checked when all its children are, unchecked when none is, and
 * gray-checked otherwise. The viewer's content provider must be an ITreeContentProvider; it is
 * looked up on each change, so it may be set after this handler is created.
 */
public class TreeViewerCheckStateHandler implements ICheckStateListener {

	private final CheckboxTreeViewer checkboxTreeViewer;

	/**
	 * Registers the handler as check state listener of the viewer.
	 * 
	 * @param checkboxTreeViewer
	 */
	public TreeViewerCheckStateHandler(CheckboxTreeViewer checkboxTreeViewer) {
		this.checkboxTreeViewer = checkboxTreeViewer;
		// Registering in the constructor means creating the handler is the only step needed to
		// install it.
		checkboxTreeViewer.addCheckStateListener(this);
	}

	@Override
	public void checkStateChanged(CheckStateChangedEvent event) {
		onCheckStateChanged(event.getElement(), event.getChecked());
	}

	/**
	 * Called when the user checks or unchecks an element. Subclasses that override it call super
	 * to keep the check marks in step.
	 * 
	 * @param element
	 * @param checked
	 */
	protected void onCheckStateChanged(Object element, boolean checked) {
		setCheckState(element, checked);
	}

	/**
	 * Checks the element and its subtree, and updates the check marks of its parents.
	 * 
	 * @param element
	 */
	public void checkElement(Object element) {
		setCheckState(element, true);
	}

	private void setCheckState(Object element, boolean checked) {
		checkboxTreeViewer.setSubtreeChecked(element, checked);
		// The element's whole subtree now shares one state, so the element's own gray mark is
		// cleared explicitly.
		checkboxTreeViewer.setGrayed(element, false);
		updateParents(element);
	}

	// Walks up from the element and derives each parent's mark from its children's marks.
	private void updateParents(Object element) {
		// The cast and getParent rely on the content provider being set by the time a check change
		// happens. A null parent ends the walk at the root.
		ITreeContentProvider contentProvider = (ITreeContentProvider) checkboxTreeViewer.getContentProvider();
		Object parent = contentProvider.getParent(element);
		while (parent != null) {
			Object[] children = contentProvider.getChildren(parent);
			int numChecked = 0;
			boolean anyGrayed = false;
			for (Object child : children) {
				if (checkboxTreeViewer.getChecked(child)) {
					numChecked++;
				}
				if (checkboxTreeViewer.getGrayed(child)) {
					anyGrayed = true;
				}
			}
			// A grayed child keeps its parent grayed even when every child is checked. For
			// example, with three children, two checked gives checked and grayed. All three
			// checked with one of them grayed also gives grayed. None checked gives unchecked and
			// not grayed.
			boolean allChecked = numChecked == children.length && !anyGrayed;
			checkboxTreeViewer.setChecked(parent, numChecked > 0);
			checkboxTreeViewer.setGrayed(parent, numChecked > 0 && !allChecked);
			parent = contentProvider.getParent(parent);
		}
	}

}
