/*
 * Modal, resizable and maximizable dialog that hosts an AxisSetupComponent for the graph at a
 * fixed initial size. It defines no okPressed, so OK and Cancel only close the dialog with their
 * return codes; any effect on the axes has to come from the component itself.
 */
package com.jalsazo.graph.ui.dialog;

import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.ui.component.AxisSetupComponent;

import java.util.HashMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AxisSetupDialog extends Dialog {

	private XYGraphExt xyGraphExt;

	/**
	 * Dialog constructor.
	 * 
	 * @param parentShell
	 */
	public AxisSetupDialog(Shell parentShell, XYGraphExt xyGraphExt) {
		super(parentShell);
		this.xyGraphExt = xyGraphExt;
		setShellStyle(getShellStyle() | SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		// Both LIVE and IMPORTCSV are mapped to true and passed to the component, and the dialog
		// keeps no reference to the component it creates.
		HashMap<DataLineState, Boolean> dataLineStateMap = new HashMap<DataLineState, Boolean>();
		dataLineStateMap.put(DataLineState.LIVE, true);
		dataLineStateMap.put(DataLineState.IMPORTCSV, true);

		new AxisSetupComponent(this.xyGraphExt, container, dataLineStateMap);

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Labels come from JFace's own resource bundle rather than from GraphMessages, unlike the
		// other dialogs here.
		createButton(parent, IDialogConstants.OK_ID, JFaceResources.getString("ok"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, JFaceResources.getString("cancel"), false);
	}

	@Override
	protected Point getInitialSize() {
		// Fixed at 548 by 440 pixels instead of the size computed from the contents.
		return new Point(548, 440);
	}

}
