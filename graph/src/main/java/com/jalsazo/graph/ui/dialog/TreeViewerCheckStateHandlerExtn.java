/*
 * Relays check-state changes from the axis setup component's checkbox tree back to that component.
 * The component is told about each change first, and only then does the inherited handler process
 * it.
 */
package com.jalsazo.graph.ui.dialog;

import com.jalsazo.graph.ui.component.AxisSetupComponent;
import com.jalsazo.measurement.presentation.util.TreeViewerCheckStateHandler;

@SuppressWarnings("restriction")
public class TreeViewerCheckStateHandlerExtn extends
		TreeViewerCheckStateHandler {

	AxisSetupComponent axisComponent;
	
	public TreeViewerCheckStateHandlerExtn(AxisSetupComponent axisComponent) {
		super(axisComponent.getCheckboxTreeViewer());
		this.axisComponent = axisComponent;
	}
	
	@Override
	protected void onCheckStateChanged(Object element, boolean checked) {
		axisComponent.checkStateChanged(element, checked);
		super.onCheckStateChanged(element, checked);
	}
	
}
