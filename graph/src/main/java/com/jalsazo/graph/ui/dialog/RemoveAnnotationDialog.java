/*
 * Lists the names of the Annotations in the plot area and, on OK, records the chosen one for the
 * caller to remove. The list is captured once in the constructor and reused both to fill the combo
 * and in okPressed, so a combo index maps straight back to an Annotation. When there are none, the
 * area shows an alert instead of a combo.
 */
package com.jalsazo.graph.ui.dialog;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;

import java.util.ArrayList;
import java.util.List;

import org.csstudio.swt.xygraph.figures.Annotation;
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

/**
 * Picks one of the library annotations in the plot area for removal.
 */
public class RemoveAnnotationDialog extends Dialog{

	private Combo annotationsCombo;
	/** The graph's annotations, in plot area order, which is also the combo order. */
	private List<Annotation> annotations = new ArrayList<Annotation>();
	private Annotation removedAnnotation;
	
	public RemoveAnnotationDialog(Shell parentShell, XYGraphExt xyGraphExt) {
		super(parentShell);
		// Resizable, so long annotation names fit once the dialog is widened.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// A snapshot taken at construction; annotations added or removed while the dialog is open
		// are not reflected.
		for (Object child : xyGraphExt.getPlotArea().getChildren()) {
			if (child instanceof Annotation) {
				annotations.add((Annotation) child);
			}
		}
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(GraphMessages.RemoveAnnotationDialogExt_Shell_Title);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite parent_composite = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(parent_composite, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(1, false));
		
		Label removeLabel = new Label(composite, SWT.NONE);
		removeLabel.setLayoutData(new GridData());
		
		// The size check picks between the picker and the alert. Duplicate names appear twice in
		// the combo but still map by index to distinct objects.
		if(annotations.size() > 0) {
			removeLabel.setText(GraphMessages.RemoveAnnotationDialogExt_RemoveLabel_Text);
		
			annotationsCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
			annotationsCombo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			for (Annotation annotation : annotations) {
				annotationsCombo.add(annotation.getName());
			}
			
			// Because item 0 is preselected, OK without touching the combo picks the first
			// annotation.
			annotationsCombo.select(0);
			
			return parent_composite;
		}
		else {
			// No combo is created, so OK leaves getAnnotation() null.
			removeLabel.setText(GraphMessages.RemoveAnnotationDialogExt_Alert);
			return parent_composite;
		}
		
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// Both buttons are always created, so OK is available even when only the alert is shown.
		createButton(parent, IDialogConstants.OK_ID, GraphMessages.Dialog_Button_Okay, true);
		createButton(parent, IDialogConstants.CANCEL_ID, GraphMessages.Dialog_Button_Cancel, false);
	}
	
	protected void okPressed() {
		// annotationsCombo is null exactly when there was no annotation to list.
		if(annotationsCombo != null)
			removedAnnotation  = annotations.get(annotationsCombo.getSelectionIndex()); 
		super.okPressed();
	}
	
	/**
	 * @return the annotation chosen on OK, or null when there was none or the dialog was
	 *         cancelled.
	 */
	public Annotation getAnnotation() {
		return removedAnnotation; 
	}
}
