/*
 * Modal dialog that lets the user choose which of a given set of data lines lose their boundary
 * annotation. The caller supplies the candidate lines, and the config page lists them in its combo
 * when createDialogArea runs. On OK, okPressed converts the combo choice into selectDataLines,
 * which is read afterwards through getSelectDataLines. Unlike the add dialog, OK is never disabled
 * here.
 */
package com.jalsazo.graph.ui.dialog;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.graphDataLine.DataLine;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.ui.page.RemoveBoundaryAnnotationConfigPage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class RemoveBoundaryDialog extends Dialog {

	private RemoveBoundaryAnnotationConfigPage configPage;

	private List<IDataLine> selectDataLines;

	/**
	 * Candidate lines from the caller, kept by reference; they fill the combo and are also the
	 * result of the all choice.
	 */
	private List<IDataLine> datalines;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public RemoveBoundaryDialog(Shell parentShell, List<IDataLine> datalines) {
		super(parentShell);
		this.datalines = datalines;
		setShellStyle(getShellStyle() | SWT.RESIZE);
		selectDataLines = new ArrayList<IDataLine>();
		configPage = new RemoveBoundaryAnnotationConfigPage();
	}

	/**
	 * Configure the shell.
	 * 
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(GraphMessages.RemoveBoundaryAnnotation_Removebounday_Text);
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
		configPage.createPage(composite, datalines);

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
	}

	@Override
	protected void okPressed() {
		// Clears whichever list is current, so a list passed to setSelectDataLines is emptied and
		// refilled here.
		selectDataLines.clear();
		String seletedText = configPage.getDataLineCombo().getText();
		// The all entry takes every candidate line without filtering, unlike the add dialog, which
		// skips hidden lines and lines that already have a boundary.
		if (seletedText.equals(RemoveBoundaryAnnotationConfigPage.COMBO_ALL)) {
			selectDataLines.addAll(datalines);
		} else {
			// A single choice is looked up as widget data keyed by the shown text; anything that
			// is not a DataLine leaves the result empty.
			Object dataLine = configPage.getDataLineCombo().getData(seletedText);
			if (dataLine instanceof DataLine) {
				selectDataLines.add((DataLine) dataLine);
			}
		}

		super.okPressed();
	}

	public RemoveBoundaryAnnotationConfigPage getConfigPage() {
		return this.configPage;
	}

	public List<IDataLine> getSelectDataLines() {
		return selectDataLines;
	}

	/**
	 * Replaces the list object itself, so the caller's list becomes the one that okPressed clears
	 * and fills.
	 */
	public void setSelectDataLines(List<IDataLine> selectDataLines) {
		this.selectDataLines = selectDataLines;
	}
}
