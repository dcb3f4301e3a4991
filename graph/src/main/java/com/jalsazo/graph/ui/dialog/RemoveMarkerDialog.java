/*
 * Offers the graph's markers by name and, on OK, records the chosen MarkerAnnotation for the
 * caller to remove. Unlike annotation removal, it keeps the graph and reads getMarkerList live:
 * once to fill the combo and again in okPressed. The two reads match only while the marker list
 * stays unchanged during the dialog.
 */
package com.jalsazo.graph.ui.dialog;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.MarkerAnnotation;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class RemoveMarkerDialog extends Dialog{

	private XYGraphExt xyGraphExt;
	private Combo annotationsCombo;
	private MarkerAnnotation removedAnnotation;
	
	public RemoveMarkerDialog(Shell parentShell, XYGraphExt xyGraphExt) {
		super(parentShell);
		this.xyGraphExt = xyGraphExt;
		// Resizable, so long marker names fit once the dialog is widened.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(GraphMessages.RemoveMarkerDialog_Shell_Title);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite parent_composite = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(parent_composite, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(1, false));
		
		Label removeLabel = new Label(composite, SWT.NONE);
		removeLabel.setLayoutData(new GridData());
		
		// An empty marker list leaves annotationsCombo null and shows the alert instead.
		if(xyGraphExt.getMarkerList().size() > 0) {
			removeLabel.setText(GraphMessages.RemoveMarkerDialog_LabelText);
		
			// Combo index i is marker i of the graph's marker list.
			annotationsCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
			annotationsCombo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			for (MarkerAnnotation annotation : xyGraphExt.getMarkerList()) {
				annotationsCombo.add(annotation.getName());
			}
			
			// Item 0 is preselected, so OK with no change picks the first marker.
			annotationsCombo.select(0);
			
			return parent_composite;
		}
		else {
			// No combo is created, so OK leaves getAnnotation() null.
			removeLabel.setText(GraphMessages.RemoveMarkerDialog_Alert);
			return parent_composite;
		}
		
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, GraphMessages.Dialog_Button_Okay, true);
		createButton(parent, IDialogConstants.CANCEL_ID, GraphMessages.Dialog_Button_Cancel, false);
	}
	
	protected void okPressed() {
		// The selection index is looked up in getMarkerList at OK time, which matches the combo
		// only while that list is unchanged.
		if(annotationsCombo != null)
			removedAnnotation  = xyGraphExt.getMarkerList().get(annotationsCombo.getSelectionIndex()); 
		// Closes with the OK code after the choice has been stored.
		super.okPressed();
	}
	
	/**
	 * @return the marker chosen on OK, or null when the graph had no marker or the dialog was
	 *         cancelled.
	 */
	public MarkerAnnotation getAnnotation() {
		return removedAnnotation; 
	}
}
