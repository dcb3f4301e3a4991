/*
 * Builds a settings panel for one trace, covering color, point style, line type and line thickness
 * in a three-column inner grid that initialize presets from the trace. applyChanges writes the
 * chosen values back to the trace. Combo positions are mapped to values by index: point styles
 * through Trace.PointStyle.values(), line types through the three-entry TRACE_TYPE_ARRAY, and
 * thickness as index plus one.
 */
package com.jalsazo.graph.ui.page;

import com.jalsazo.graph.GraphMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.util.XYGraphMediaFactory;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TraceSettingPage {

	private Trace trace;
	private ColorSelector traceColorSelector;
	private Combo pointStyleCombo;
	private Combo traceTypeCombo;
	private Composite composite;

	/**
	 * Only these three line types are offered; their order defines the trace-type combo's indexes.
	 */
	private final Trace.TraceType[] TRACE_TYPE_ARRAY = new Trace.TraceType[] {
		Trace.TraceType.SOLID_LINE,Trace.TraceType.DASH_LINE,Trace.TraceType.STEP_HORIZONTALLY
	};
	
	/**
	 * Labels for line widths 1, 2 and 3, in that order.
	 */
	private final String[] TRACE_THICKNESS_ARRAY = new String[]{
		GraphMessages.TraceSettingPage_Thin,
		GraphMessages.TraceSettingPage_Ordinary,
		GraphMessages.TraceSettingPage_Thick
	};
	
	private Combo traceThicknessCombo;
	
	public TraceSettingPage(Trace trace) {
		this.trace = trace;
	}

	public void createPage(final Composite pComposite) {
		
		
		composite = pComposite;
		
		pComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		pComposite.setLayout(new GridLayout(2, false));
		
		final Composite traceCompo = new Composite(pComposite,SWT.NONE);
		GridData gd;
		traceCompo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,1,1));
		// Three columns: each row is a label in one column and a control spanning two, except the
		// color row below.
		traceCompo.setLayout(new GridLayout(3,false));
		GridData labelGd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1,1);
		
		Label traceColorLabel = new Label(traceCompo, SWT.None);
		traceColorLabel.setText(GraphMessages.TraceSettingPage_Trace_Color);
		// The color label spans two columns so the one-column selector button completes the
		// three-column row.
		labelGd = new GridData(SWT.FILL, SWT.CENTER, false, false, 2,1);
		traceColorLabel.setLayoutData(labelGd);
		traceColorSelector = new ColorSelector(traceCompo);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1,1);
		traceColorSelector.getButton().setLayoutData(gd);
		
		Label pointStyleLabel = new Label(traceCompo, SWT.None);
		pointStyleLabel.setText(GraphMessages.TraceSettingPage_Point_Style);
		labelGd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1,1);
		pointStyleLabel.setLayoutData(labelGd);
		pointStyleCombo = new Combo(traceCompo, SWT.READ_ONLY | SWT.DROP_DOWN);
		// Index i of these strings must match PointStyle.values()[i], which applyChanges and
		// initialize rely on.
		pointStyleCombo.setItems(Trace.PointStyle.stringValues());
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2,1);
		pointStyleCombo.setLayoutData(gd);
		
		
		Label traceTypeLabel = new Label(traceCompo, SWT.None);
		traceTypeLabel.setText(GraphMessages.TraceSettingPage_TraceType);
		labelGd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1,1);
		traceTypeLabel.setLayoutData(labelGd);
		traceTypeCombo = new Combo(traceCompo, SWT.READ_ONLY | SWT.DROP_DOWN);
		traceTypeCombo.setItems(new String[] {TRACE_TYPE_ARRAY[0].toString(),
				TRACE_TYPE_ARRAY[1].toString(),TRACE_TYPE_ARRAY[2].toString()});
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2,1);
		traceTypeCombo.setLayoutData(gd);
		
		Label traceThickness = new Label(traceCompo, SWT.NONE);
		traceThickness.setText(GraphMessages.TraceSettingPage_LineThickness);
		labelGd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1,1);
		traceThickness.setLayoutData(labelGd);
		traceThicknessCombo = new Combo(traceCompo, SWT.DROP_DOWN | SWT.READ_ONLY);
		traceThicknessCombo.setItems(TRACE_THICKNESS_ARRAY);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2,1);
		traceThicknessCombo.setLayoutData(gd);
		
		

		initialize();
		
	}

	public Composite getComposite(){ return composite; }
	
	public void applyChanges() {
		
		trace.setTraceColor(XYGraphMediaFactory.getInstance().getColor(traceColorSelector.getColorValue()));
		trace.setPointStyle(Trace.PointStyle.values()[pointStyleCombo.getSelectionIndex()]);
		// With nothing selected (a type or width the combos do not offer) the trace keeps its own.
		if (traceTypeCombo.getSelectionIndex() != -1)
			trace.setTraceType(TRACE_TYPE_ARRAY[traceTypeCombo.getSelectionIndex()]);

		// Index 0..2 gives width 1..3; no selection (-1) gives 0, which skips the update.
		int traceLineWidth = traceThicknessCombo.getSelectionIndex()+1;
		
		if (traceLineWidth != 0) {
			trace.setLineWidth(traceLineWidth);
			// Point size is four times the width: widths 1, 2 and 3 give sizes 4, 8 and 12.
			trace.setPointSize(traceLineWidth*4);
		}
		
	}
	
	/**
	 * initialize the UI by trace configuration
	 */
	public void initialize(){

		traceColorSelector.setColorValue(trace.getTraceColor().getRGB());
		pointStyleCombo.select(Arrays.asList(
				Trace.PointStyle.values()).indexOf(trace.getPointStyle()));
		// A trace type outside the array gives indexOf -1, which SWT ignores, leaving the combo
		// without a selection.
		traceTypeCombo.select(Arrays.asList(TRACE_TYPE_ARRAY).indexOf(trace.getTraceType()));
		// Width w selects index w-1, e.g. width 2 selects the middle item; a width above 3 or
		// below 1 is out of range, so nothing is selected and applyChanges leaves the width alone.
		traceThicknessCombo.select(trace.getLineWidth()-1);
	}

	public Trace getTrace() {
		return trace;
	}

	public ColorSelector getTraceColorSelector() {
		return traceColorSelector;
	}

	public Combo getPointStyleCombo() {
		return pointStyleCombo;
	}

	public Combo getTraceTypeCombo() {
		return traceTypeCombo;
	}

	public Trace.TraceType[] getTRACE_TYPE_ARRAY() {
		return TRACE_TYPE_ARRAY;
	}

	public Combo getTraceThicknessCombo() {
		return traceThicknessCombo;
	}

	/**
	 * Returns the names of TRACE_TYPE_ARRAY in combo order.
	 */
	public List<String> getTraceTypeStringValues() {
		List<String> traceTypeList = new ArrayList<String>(2);
		for (Trace.TraceType traceType : TRACE_TYPE_ARRAY) {
			traceTypeList.add(traceType.toString());
		}
		return traceTypeList;
	}
}
