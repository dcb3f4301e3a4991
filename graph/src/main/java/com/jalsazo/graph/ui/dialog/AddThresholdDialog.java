/*
 * Modal dialog for adding a threshold annotation to the graph. The constructor numbers a default
 * name from the current threshold count, builds the ThresholdAnnotation at once and gives it, with
 * the dialog, to the config page. createDialogArea renders that page, and
 * createButtonsForButtonBar sets the OK state from the page's validation. okPressed applies the
 * page's edits before closing, and getAnnotation reads the annotation back from the page.
 */
package com.jalsazo.graph.ui.dialog;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.ThresholdAnnotation;
import com.jalsazo.graph.ui.page.ThresholdAnnotationConfigPage;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AddThresholdDialog extends Dialog {

	private ThresholdAnnotationConfigPage configPage;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public AddThresholdDialog(Shell parentShell, XYGraphExt xyGraphExt) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);

		int num = xyGraphExt.getThresholdList().size();

		// With no thresholds yet, the count is 0, so the first threshold's name is bound with 1.
		String name = NLS.bind(GraphMessages.THRESHOLD_ANNOTATION_MESSAGE, (num + 1));

		ThresholdAnnotation annotation = new ThresholdAnnotation(name, xyGraphExt);

		configPage = new ThresholdAnnotationConfigPage(annotation, this, xyGraphExt);
	}

	/**
	 * Configure the shell.
	 * 
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(GraphMessages.THRESHOLD_ADD);
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite parent_composite = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(parent_composite, SWT.NONE);
		configPage.createPage(composite);

		return parent_composite;
	}

	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, GraphMessages.Dialog_Button_Okay, true);
		createButton(parent, IDialogConstants.CANCEL_ID, GraphMessages.Dialog_Button_Cancel, false);

		Button okButton = getButton(IDialogConstants.OK_ID);

		// OK starts disabled when the page's validation fails for the initial values.
		if (!configPage.validateCursorAnnotation()) {
			okButton.setEnabled(false);
		}
	}

	@Override
	protected void okPressed() {
		// applyChanges runs only on OK; Cancel closes without it.
		configPage.applyChanges();
		super.okPressed();
	}

	public ThresholdAnnotation getAnnotation() {
		return configPage.getAnnotation();
	}

	/**
	 * Widened from protected to public so holders of the dialog, such as the page given it in the
	 * constructor, can reach its buttons.
	 */
	@Override
	public Button getButton(int id) {
		return super.getButton(id);
	}
}
