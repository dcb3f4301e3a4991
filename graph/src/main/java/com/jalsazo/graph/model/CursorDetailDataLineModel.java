/*
 * Supplies the cursor readout for one data line under an axis-level cursor entry. Values and
 * differences come from the samples that cursor annotations give for this line's trace. They are
 * formatted through the parent's formatValue with the line's own pattern. A missing cursor or
 * sample yields "N/A".
 */
package com.jalsazo.graph.model;

import com.jalsazo.graph.annotation.CursorAnnotation;
import com.jalsazo.graph.graphDataLine.IDataLine;

import java.util.List;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.figures.Trace;

/**
 * Data line entry of the cursor details
 * 
 * 
 */
public class CursorDetailDataLineModel implements ICursorDataModel {

	private IDataLine dataLine;
	private CursorDetailModel parent;

	public CursorDetailDataLineModel(IDataLine dataLine,
			CursorDetailModel parent) {
		super();
		this.dataLine = dataLine;
		this.parent = parent;
	}

	public IDataLine getDataLine() {
		return dataLine;
	}

	public CursorDetailModel getParent() {
		return parent;
	}

	/**
	 * Method will return the cursor value for this dataLine
	 */
	@Override
	public String getCursorValue(String cursorName) {
		String cursorValue = "N/A";

		CursorAnnotation cursorAnnotation = parent
				.getCursorAnnotationByName(cursorName);
		if (cursorAnnotation != null) {
			Trace trace = this.dataLine.getTrace();
			ISample cursorSample = cursorAnnotation.getCursorSample(trace);
			if (cursorSample != null) {
				double yValue = cursorSample.getYValue();
				String formatPattern = dataLine.getFormatPattern();
				// When the line's pattern is null, formatValue derives a pattern from the value
				// itself.
				cursorValue = parent.formatValue(yValue, formatPattern);
			}
		}
		return cursorValue;
	}

	/**
	 * Method will return the difference in Cursor for dataLine
	 */
	@Override
	public String getDiff() {

		String diffValue = "N/A";
		List<CursorAnnotation> cursorList = this.dataLine.getXyGraph()
				.getCursorList();
		// Only the first two cursors in the graph's list are compared and any further ones are
		// ignored; with fewer than two the result stays "N/A".
		if (cursorList.size() > 1) {
			Trace trace = this.dataLine.getTrace();
			CursorAnnotation cursorAnnotation1 = cursorList.get(0);
			CursorAnnotation cursorAnnotation2 = cursorList.get(1);

			ISample cursorSample1 = cursorAnnotation1.getCursorSample(trace);
			ISample cursorSample2 = cursorAnnotation2.getCursorSample(trace);

			if (cursorSample1 != null && cursorSample2 != null) {
				// The sign follows list order, second minus first: samples of 3.0 at the first
				// cursor and 5.0 at the second give 2.0.
				Double diff = cursorSample2.getYValue() - cursorSample1.getYValue();
				String formatPattern = dataLine.getFormatPattern();
				diffValue = parent.formatValue(diff, formatPattern);

			}

		}
		return diffValue;
	}

	@Override
	public String getName() {
		return this.getDataLine().getDataLineName();
	}

}
