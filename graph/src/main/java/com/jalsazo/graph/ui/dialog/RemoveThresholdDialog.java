/*
 * Lets the user pick one of the graph's threshold annotations to remove. The threshold names go
 * into a read-only combo, or an alert label is shown when the list is empty. Pressing OK turns the
 * combo's selected index back into the matching entry of the threshold list and stores it. The
 * caller reads that entry through getAnnotation after the dialog closes, and the dialog itself
 * never removes the threshold.
 */
package com.jalsazo.graph.ui.dialog;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.ThresholdAnnotation;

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

public class RemoveThresholdDialog extends Dialog{

	private XYGraphExt xyGraphExt;
	/**
	 * Created only when thresholds exist, so a null value tells okPressed that nothing could be
	 * chosen.
	 */
	private Combo annotationsCombo;
	/**
	 * Remains null if the dialog is cancelled or there were no thresholds to choose from.
	 */
	private ThresholdAnnotation removedAnnotation;
	
	public RemoveThresholdDialog(Shell parentShell, XYGraphExt xyGraphExt) {
		super(parentShell);
		this.xyGraphExt = xyGraphExt;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(GraphMessages.RemoveThresholdDialog_Title);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite parent_composite = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(parent_composite, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(1, false));
		
		Label removeLabel = new Label(composite, SWT.NONE);
		removeLabel.setLayoutData(new GridData());
		
		if(xyGraphExt.getThresholdList().size() > 0) {
			removeLabel.setText(GraphMessages.RemoveThresholdDialog_DialogText);
		
			annotationsCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
			annotationsCombo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			// Entries are added in list order so the combo index lines up with getThresholdList();
			// the list must keep its order while the dialog is open.
			for (ThresholdAnnotation annotation : xyGraphExt.getThresholdList()) {
				annotationsCombo.add(annotation.getName());
			}
			
			// Selecting the first entry up front means OK always yields an index of zero or above;
			// with thresholds X and Y, leaving the default picks X at index 0.
			annotationsCombo.select(0);
			
			return parent_composite;
		}
		else {
			removeLabel.setText(GraphMessages.RemoveThresholdDialog_Alert);
			return parent_composite;
		}
		
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, GraphMessages.Dialog_Button_Okay, true);
		createButton(parent, IDialogConstants.CANCEL_ID, GraphMessages.Dialog_Button_Cancel, false);
	}
	
	protected void okPressed() {
		// In the empty case OK simply closes the dialog without choosing anything.
		if(annotationsCombo != null)
			removedAnnotation  = xyGraphExt.getThresholdList().get(annotationsCombo.getSelectionIndex()); 
		super.okPressed();
	}
	
	public ThresholdAnnotation getAnnotation() {
		return removedAnnotation; 
	}
	
	
}
