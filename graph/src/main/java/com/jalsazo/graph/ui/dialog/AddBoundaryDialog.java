/*
 * Modal JFace dialog that lets the user pick which of the graph's data lines get a boundary
 * annotation. The constructor builds the config page. JFace then calls createDialogArea, which
 * renders the page, and after that createButtonsForButtonBar, which reads the page's data line
 * combo. When OK is pressed, okPressed turns the combo choice into selectDataLines, which the
 * caller reads through getSelectDataLines once the dialog has closed. On Cancel the list is not
 * refilled.
 */
package com.jalsazo.graph.ui.dialog;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.graphDataLine.DataLine;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.ui.page.AddBoundaryAnnotationConfigPage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AddBoundaryDialog extends Dialog {

	private AddBoundaryAnnotationConfigPage configPage;

	/**
	 * Filled only in okPressed and handed out by reference, so a caller holding it sees the same
	 * list object cleared and refilled on each OK.
	 */
	private List<IDataLine> selectDataLines;

	XYGraphExt xyGraphExt;

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public AddBoundaryDialog(Shell parentShell, XYGraphExt xyGraphExt) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.xyGraphExt = xyGraphExt;
		configPage = new AddBoundaryAnnotationConfigPage(xyGraphExt);
		selectDataLines = new ArrayList<IDataLine>();
	}

	/**
	 * Configure the shell.
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(GraphMessages.AddBoundaryAnnotation_dialogHeader);
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite parent_composite = (Composite)super.createDialogArea(parent);
		Composite composite = new Composite(parent_composite, SWT.NONE);
		configPage.createPage(composite);

		return parent_composite;
	}

	/**
	 * Create contents of the button bar.
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Runs after createDialogArea has built the page, so the combo read below already exists
		// when the OK state is set.
		createButton(parent, IDialogConstants.OK_ID, GraphMessages.Dialog_Button_Okay,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				GraphMessages.Dialog_Button_Cancel, false);

		//Enable the okay button only if the data line combobox is enabled
		getButton(IDialogConstants.OK_ID).setEnabled(configPage.getDataLineCombo().isEnabled());
	}

	@Override
	protected void okPressed() {
		// Clearing first keeps the result limited to the current choice, even when okPressed runs
		// more than once on the same dialog.
		selectDataLines.clear();

		//Add select datalines to the selectDataLines list
		String seletedText = configPage.getDataLineCombo().getText();

		// The all entry picks every visible line that has no boundary yet; for example, three
		// lines where one is hidden and one is already bounded give a list of one.
		if (seletedText.equals(AddBoundaryAnnotationConfigPage.COMBO_ALL)) {
			for (IDataLine iDataLine : xyGraphExt.getDataLineList()) {
				DataLine dataLine = (DataLine)iDataLine;
				//Add the visible dataline and no boundary
				if (	!dataLine.isBoundaryLineContains()
						&& dataLine.isVisible()) {
					selectDataLines.add(dataLine);
				}
			}
		} else {
			// Otherwise the line is looked up as widget data keyed by the shown text; a missing
			// key or a value that is not a DataLine leaves the list empty.
			Object dataLine = configPage.getDataLineCombo().getData(seletedText);
			if (dataLine instanceof DataLine) {
				selectDataLines.add((DataLine)dataLine);
			}
		}

		// Closes the dialog with the OK return code only after the list has been built.
		super.okPressed();
	}

	public AddBoundaryAnnotationConfigPage getConfigPage(){
		return this.configPage;
	}

	public List<IDataLine> getSelectDataLines() {
		return selectDataLines;
	}

}
