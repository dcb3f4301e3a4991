/*
 * Builds a labelled, read-only drop-down of data line names for choosing which boundaries to
 * remove; callers read the choice through getDataLineCombo.
 */
package com.jalsazo.graph.ui.page;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.graphDataLine.IDataLine;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A class which creates UI for configuring the properties of remove boundaries
 */
public class RemoveBoundaryAnnotationConfigPage{

	private Combo dataLineCombo;
	private Composite composite;
	private Label dataLineLabel;

	public static final String COMBO_ALL = GraphMessages.RemoveBoundaryAnnotationConfigPage_Combo_All;

	public RemoveBoundaryAnnotationConfigPage(){
	}

	public void createPage(final Composite pComposite, List<IDataLine> iDataLines) {

		composite = pComposite;

		pComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		pComposite.setLayout(new GridLayout(2, false));

		dataLineLabel = new Label(pComposite, SWT.NONE);
		dataLineLabel.setLayoutData(new GridData());

		dataLineCombo = new Combo(pComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		dataLineCombo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		dataLineLabel.setText(GraphMessages.RemoveBoundaryAnnotationConfigPage_DataLine_Label);

		for(IDataLine iDataLine : iDataLines){
			dataLineCombo.add(iDataLine.getDataLineName());
			// Each name is also a data key for its IDataLine, so a caller can map the selected
			// text back to the line; a repeated name overwrites the earlier entry.
			dataLineCombo.setData(iDataLine.getDataLineName(), iDataLine);
		}

		// The extra all-lines entry appears only with two or more lines: two lines give three
		// items, while one line gives just that line.
		if(dataLineCombo.getItems().length > 1){
			dataLineCombo.add(COMBO_ALL);
		}

		// With no data lines the combo is empty and SWT ignores this select, leaving nothing
		// selected.
		dataLineCombo.select(0);
	}

	public Composite getComposite(){ return composite; }

	public Combo getDataLineCombo() {
		return dataLineCombo;
	}
}
