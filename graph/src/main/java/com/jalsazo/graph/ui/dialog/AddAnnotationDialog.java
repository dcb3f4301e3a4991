/*
 * Collects a name and a target, then builds a library Annotation on OK for the caller to fetch
 * with getAnnotation. The constructor takes a snapshot of the visible traces once.
 * createDialogArea builds the widgets, and fillCombo refills the single combo with either those
 * traces or the graph's X axes, depending on the snap check box. validateAnnotation keeps OK
 * enabled only for a unique, non-empty name. okPressed reads the combo index against the same list
 * that filled it.
 */
package com.jalsazo.graph.ui.dialog;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;

import java.util.ArrayList;
import java.util.List;

import org.csstudio.swt.xygraph.Messages;
import org.csstudio.swt.xygraph.figures.Annotation;
import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.figures.Trace;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Creates a named library annotation. Snapped, it sits on a visible trace and moves along it;
 * free, it sits on an X axis and the primary Y axis. The annotation is built only on OK.
 */
public class AddAnnotationDialog extends Dialog {

	private XYGraphExt xyGraphExt;
	private Text nameText;
	private Button snapButton;
	private Label xAxisOrTraceLabel;
	private Combo xAxisOrTraceCombo;
	/** Visible traces, in combo order while snapping is on. */
	private List<Trace> traces = new ArrayList<Trace>();
	private Annotation annotation;

	public AddAnnotationDialog(Shell parentShell, XYGraphExt xyGraphExt) {
		super(parentShell);
		this.xyGraphExt = xyGraphExt;
		// RESIZE is added to the default shell style so the dialog can be widened for long names.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// Traces hidden at construction are left out, and visibility changes made while the dialog
		// is open are not picked up.
		for (Trace trace : xyGraphExt.getPlotArea().getTraceList()) {
			if (trace.isVisible()) {
				traces.add(trace);
			}
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite parent_composite = (Composite) super.createDialogArea(parent);
		Composite composite = new Composite(parent_composite, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(2, false));

		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(Messages.Annotation_Name);
		nameLabel.setLayoutData(new GridData());
		nameText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every edit rechecks the name, so typing the name of an existing annotation
				// disables OK at once.
				getButton(IDialogConstants.OK_ID).setEnabled(validateAnnotation());
			}
		});

		// Snapping is offered only when there is a visible trace, and is then on by default.
		snapButton = new Button(composite, SWT.CHECK);
		snapButton.setText(Messages.Annotation_TraceSnapTT);
		snapButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		// With no visible trace the box is unchecked and disabled, so fillCombo lists X axes and
		// the user cannot switch to an empty trace list.
		snapButton.setSelection(!traces.isEmpty());
		snapButton.setEnabled(!traces.isEmpty());
		snapButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fillCombo();
			}
		});

		xAxisOrTraceLabel = new Label(composite, SWT.NONE);
		xAxisOrTraceLabel.setLayoutData(new GridData());
		xAxisOrTraceCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		xAxisOrTraceCombo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// Filled here for the initial check box state; later toggles refill it through the
		// selection listener.
		fillCombo();

		return parent_composite;
	}

	/**
	 * Lists the visible traces while snapping is on, the X axes otherwise. Item 0 is selected.
	 */
	private void fillCombo() {
		// removeAll comes first so that toggling does not append to the items of the other mode.
		xAxisOrTraceCombo.removeAll();
		if (snapButton.getSelection()) {
			xAxisOrTraceLabel.setText(Messages.Annotation_Trace);
			xAxisOrTraceCombo.setToolTipText(Messages.Annotation_TraceSnapTT);
			for (Trace trace : traces) {
				xAxisOrTraceCombo.add(trace.getName());
			}
		} else {
			xAxisOrTraceLabel.setText(Messages.Annotation_XAxis);
			xAxisOrTraceCombo.setToolTipText(null);
			for (Axis axis : xyGraphExt.getXAxisList()) {
				xAxisOrTraceCombo.add(axis.getTitle());
			}
		}
		// Preselecting item 0 gives okPressed an index without the user touching the combo.
		xAxisOrTraceCombo.select(0);
		// The label text differs between the two modes, and relayout lets its width follow the new
		// text.
		xAxisOrTraceLabel.getParent().layout(true);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, GraphMessages.Dialog_Button_Okay, true);
		createButton(parent, IDialogConstants.CANCEL_ID, GraphMessages.Dialog_Button_Cancel, false);
		// The name starts empty, so OK starts disabled.
		getButton(IDialogConstants.OK_ID).setEnabled(validateAnnotation());
	}

	/**
	 * A name is valid when it is non-empty and differs from the name of every annotation already
	 * in the plot area.
	 */
	private boolean validateAnnotation() {
		String text = nameText.getText();
		// Example: with annotations named A and B present, A is rejected while a is accepted,
		// because equals is case-sensitive.
		if (text.isEmpty()) {
			return false;
		}
		// Other figures in the plot area are skipped by the instanceof test.
		for (Object child : xyGraphExt.getPlotArea().getChildren()) {
			if (child instanceof Annotation && ((Annotation) child).getName().equals(text)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void okPressed() {
		// The index matches traces when snapping, or getXAxisList otherwise, because fillCombo
		// filled the combo from that same list in the same order.
		int index = xAxisOrTraceCombo.getSelectionIndex();
		if (snapButton.getSelection()) {
			annotation = new Annotation(nameText.getText(), traces.get(index));
		} else {
			// A free annotation always uses primaryYAxis, whichever X axis is picked.
			annotation = new Annotation(nameText.getText(), xyGraphExt.getXAxisList().get(index),
					xyGraphExt.primaryYAxis);
		}
		// annotation is set before super.okPressed closes the dialog with OK, so a caller that
		// sees OK finds it filled.
		super.okPressed();
	}

	/**
	 * @return the annotation built on OK, or null when the dialog was cancelled.
	 */
	public Annotation getAnnotation() {
		return annotation;
	}
}
