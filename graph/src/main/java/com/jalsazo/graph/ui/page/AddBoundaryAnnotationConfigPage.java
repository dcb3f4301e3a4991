/*
 * Builds a two-column form with a label and a read-only drop-down listing the graph's visible data
 * lines that have no boundary line yet, storing each line object on the combo under its name. When
 * more than one line qualifies, an extra all entry is added; when none qualifies, the combo is
 * disabled. Callers read the choice through getDataLineCombo after createPage.
 */
package com.jalsazo.graph.ui.page;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.graphDataLine.DataLine;
import com.jalsazo.graph.graphDataLine.IDataLine;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class AddBoundaryAnnotationConfigPage {

	//xyGraph
	private XYGraphExt xyGraph;

	//children
	private Combo dataLineCombo;

	//composite
	private Composite composite;

	//label
	private Label dataLineLabel;

	//text
	public final static String COMBO_ALL = GraphMessages.BoundaryAnnotationConfigPage_allSelection;

	public AddBoundaryAnnotationConfigPage(XYGraphExt xyGraph) {
		this.xyGraph = xyGraph;
	}

	/**
	 * Create Boundary Annotation Config Page
	 * @param parentComposite
	 */
	public void createPage(Composite parentComposite) {

		// The parent itself becomes the page, so its layout and layout data are overwritten here
		// rather than on a new child.
		this.composite = parentComposite;

		parentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,true));

		parentComposite.setLayout(new GridLayout(2, false));

		//data line
		dataLineLabel = new Label(parentComposite, SWT.NONE);
		GridData gd_dataLineLabel = new GridData();
		dataLineLabel.setLayoutData(gd_dataLineLabel);
		dataLineCombo = new Combo(parentComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		dataLineCombo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		dataLineLabel.setText(GraphMessages.BoundaryAnnotationConfigPage_labelText);

		// Every listed entry must be a DataLine for the cast to succeed; two lines with the same
		// name share one data key, so the later line replaces the earlier one.
		for (IDataLine iDataLine : xyGraph.getDataLineList()) {
			DataLine dataLine = (DataLine) iDataLine;
			if(!dataLine.isBoundaryLineContains() && dataLine.isVisible()) {
				dataLineCombo.add(iDataLine.getDataLineName());
				dataLineCombo.setData(iDataLine.getDataLineName(), iDataLine);
			}
		}

		// With no candidates the combo stays empty, disabled and unselected.
		if(dataLineCombo.getItemCount() == 0) {
			dataLineCombo.setEnabled(false);
			return;
		}

		// The all entry goes last, so index 0, selected below, is the first qualifying line.
		if(dataLineCombo.getItems().length > 1) {
			dataLineCombo.add(COMBO_ALL);
		}

		dataLineCombo.select(0);

	}

	public Composite getComposite() {
		return composite;
	}

	public Combo getDataLineCombo() {
		return dataLineCombo;
	}

	
}
