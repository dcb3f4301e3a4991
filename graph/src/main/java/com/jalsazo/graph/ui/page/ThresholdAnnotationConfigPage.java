/*
 * Builds the body of the add-threshold dialog, a single name field filled from the threshold
 * annotation. While the name is edited, validateCursorAnnotation enables or disables the dialog's
 * OK button, and applyChanges copies the text onto the annotation; createPage must run first,
 * since both use the text widget it creates.
 */
package com.jalsazo.graph.ui.page;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.ThresholdAnnotation;
import com.jalsazo.graph.ui.dialog.AddThresholdDialog;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A class which creates UI for configuring the properties of a threshold annotation.
 */
public class ThresholdAnnotationConfigPage {

	private ThresholdAnnotation thresholdAnnotation;

	private Text nameText;

	private Composite composite;

	AddThresholdDialog dialog;

	private XYGraphExt xyGraphExt;


	public ThresholdAnnotationConfigPage(ThresholdAnnotation thresholdAnnotation, AddThresholdDialog dialog, XYGraphExt xyGraphExt) {
		this.thresholdAnnotation = thresholdAnnotation;
		this.dialog = dialog;
		this.xyGraphExt = xyGraphExt;
	}

	public void createPage(final Composite pComposite) {

		composite = pComposite;

		pComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		pComposite.setLayout(new GridLayout(2, false));
		final Label nameLabel = new Label(pComposite, SWT.NONE);
		nameLabel.setText(GraphMessages.THRESHOLD_NAME_TOOLTIP);
		nameLabel.setLayoutData(new GridData());
		nameText = new Text(pComposite, SWT.BORDER | SWT.SINGLE);
		nameText.setToolTipText(GraphMessages.THRESHOLD_NAME_TOOLTIP);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		initialize();
	}

	public Composite getComposite(){ return composite; }

	public void applyChanges() {
		// Copies the text as is, without running the validation again.
		thresholdAnnotation.setName(nameText.getText());
	}

	public ThresholdAnnotation getAnnotation() {
		return thresholdAnnotation;
	}

	private void initialize() {
		nameText.setText(thresholdAnnotation.getName());
		// Selecting all text lets typing replace the current name.
		nameText.setSelection(0, nameText.getText().length());
		// Added after the initial setText, so only user edits trigger validation.
		nameText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				Button okButton = dialog.getButton(IDialogConstants.OK_ID);
				if (!validateCursorAnnotation()){
					okButton.setEnabled(false);
				} else {
					okButton.setEnabled(true);
				}
			}});
	}

	/**
	 * Returns false for an empty name or one exactly equal to the name of any threshold already
	 * held by the graph, and true otherwise.
	 */
	public boolean validateCursorAnnotation(){
		boolean validCursor = true;
		if(nameText.getText().isEmpty()){
			return false;
		}
		List<ThresholdAnnotation> thresholds = xyGraphExt.getThresholdList();
		for (ThresholdAnnotation threshold : thresholds){
			if(threshold.getName().equals(nameText.getText())){
				return false;
			}
		}
		return validCursor;
	}

}
