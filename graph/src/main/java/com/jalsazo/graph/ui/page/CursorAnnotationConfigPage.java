/*
 * Provides the name field of an AddCursorDialog and keeps the dialog's OK button enabled only
 * while the typed name is non-empty and unlike every cursor name on the graph. createPage builds
 * the label and text field and then initializes them, so it must run before applyChanges, which
 * copies the typed text into the title that getCursorTitle returns.
 */
package com.jalsazo.graph.ui.page;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.CursorAnnotation;
import com.jalsazo.graph.ui.dialog.AddCursorDialog;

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

public class CursorAnnotationConfigPage {

	private Text nameText;
	private Composite composite;
	private String cursorTitle;
	AddCursorDialog dialog;
	XYGraphExt xyGraphExtn;

	public CursorAnnotationConfigPage(String cursorTitle,
			AddCursorDialog dialog, XYGraphExt xyGraphExtn) {
		this.cursorTitle = cursorTitle;
		this.dialog = dialog;
		this.xyGraphExtn = xyGraphExtn;
	}

	public void createPage(Composite pComposite) {
		this.composite = pComposite;
		pComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		pComposite.setLayout(new GridLayout(2, false));

		Label nameLabel = new Label(pComposite, SWT.NONE);
		nameLabel.setText(GraphMessages.CURSOR_NAME_TOOLTIP);
		nameLabel.setLayoutData(new GridData());

		nameText = new Text(pComposite, SWT.SINGLE | SWT.BORDER);
		nameText.setToolTipText(GraphMessages.CURSOR_NAME_TOOLTIP);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		initialize();
	}

	public Composite getComposite() {
		return composite;
	}

	public String getCursorTitle() {
		return cursorTitle;
	}

	public void applyChanges() {
		cursorTitle = nameText.getText();
	}

	public void initialize() {
		nameText.setText(cursorTitle);
		// Selects the whole initial name so typing replaces it.
		nameText.setSelection(0, nameText.getText().length());
		// The check runs only on edits, so the OK button keeps its prior state until the first
		// change.
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				Button okButton = dialog.getButton(IDialogConstants.OK_ID);
				if (!validateCursorAnnotation())
					okButton.setEnabled(false);
				else
					okButton.setEnabled(true);
			}
		});
	}

	/**
	 * Rejects an empty name or one equal, case-sensitively, to an existing cursor's name; with a
	 * cursor named C1, typing C1 disables OK and C2 enables it.
	 */
	public boolean validateCursorAnnotation() {
		boolean validCursor = true;
		String text = nameText.getText();
		if (text.isEmpty()) {
			return false;
		}
		List<CursorAnnotation> cursors = xyGraphExtn.getCursorList();
		for (CursorAnnotation cursor : cursors) {
			if (cursor.getName().equals(text)) {
				return false;
			}
		}
		return validCursor;
	}
}
