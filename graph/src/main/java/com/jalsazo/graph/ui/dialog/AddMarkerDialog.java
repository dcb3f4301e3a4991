/*
 * Modal dialog for adding a marker annotation. Unlike the cursor dialog, it creates the annotation
 * object up front in the constructor, gives it a numbered default name and hands it to the config
 * page, which edits it. okPressed only applies the page's edits before closing. getAnnotation
 * reads the annotation back from the page rather than keeping its own copy.
 */
package com.jalsazo.graph.ui.dialog;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.MarkerAnnotation;
import com.jalsazo.graph.ui.page.MarkerAnnotationConfigPage;

import java.util.List;

import org.csstudio.swt.xygraph.figures.Trace;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AddMarkerDialog extends Dialog {

	private MarkerAnnotationConfigPage configPage;

	/**
	 * Create the dialog.
	 *
	 * @param parentShell
	 */
	public AddMarkerDialog(Shell parentShell, XYGraphExt xyGraphExt) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);

		int num = xyGraphExt.getMarkerList().size();

		// With four markers already listed, the name is bound with 5.
		String name = NLS.bind(GraphMessages.MARKER_ANNOTATION_MESSAGE, (num + 1));

		MarkerAnnotation annotation = null;
		List<Trace> traces = xyGraphExt.getPlotArea().getTraceList();
		// With at least one trace, the marker is tied to the first trace; on a graph with no
		// traces it falls back to the primary X and Y axes, with null as the third argument.
		if (traces.size() > 0) {
			annotation = new MarkerAnnotation(name, traces.get(0));
		} else {
			annotation = new MarkerAnnotation(name, xyGraphExt.primaryXAxis, xyGraphExt.primaryYAxis,
					null);
		}

		configPage = new MarkerAnnotationConfigPage(xyGraphExt, annotation, this);
	}

	/**
	 * Configure the shell.
	 *
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(GraphMessages.MARKER_ADD);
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

		// OK starts disabled when the page's validateCursorAnnotation check fails for the initial
		// values.
		if (!configPage.validateCursorAnnotation()) {
			okButton.setEnabled(false);
		}
	}

	@Override
	protected void okPressed() {
		// Edits are applied only on OK; Cancel closes without calling applyChanges.
		configPage.applyChanges();
		super.okPressed();
	}

	public MarkerAnnotation getAnnotation() {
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
