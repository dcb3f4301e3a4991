/*
 * Thin subclass of the library Axis whose only code forwards a title and an orientation flag to
 * the Axis constructor; it adds no state and no behaviour of its own.
 */
package com.jalsazo.graph.extn;

import org.csstudio.swt.xygraph.figures.Axis;

/**
 * Base of AxisExtn. The library Axis already gives its subclasses the fields AxisExtn works with
 * (traceList, autoScale, autoScaleThreshold, xyGraph, zoomType), so this class only passes the
 * constructor on.
 */
public class AxisStub extends Axis {

	/**
	 * @param title
	 *            title of the axis.
	 * @param yAxis
	 *            true for a vertical (Y) axis, false for a horizontal (X) axis.
	 */
	public AxisStub(String title, boolean yAxis) {
		super(title, yAxis);
	}
}
