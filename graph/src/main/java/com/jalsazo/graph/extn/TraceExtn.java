/*
 * Draws a data line from a SequencialBufferDataProvider and keeps that provider's resampling in
 * step with the view. Changes of the X axis range and relayouts both call resample before the
 * library trace repaints. The line type maps one to one onto the library TraceType by enum name.
 * An optional flag extends the newest value to the right edge of the plot.
 */
package com.jalsazo.graph.extn;

import com.jalsazo.graph.dataProvider.SequencialBufferDataProvider;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.draw2d.Graphics;

/**
 * The trace of a data line. Its data is the resampled buffer of a SequencialBufferDataProvider,
 * which the trace resamples again whenever its X range or its size changes, so zooming, panning
 * and resizing redraw static data at the new resolution too.
 */
public class TraceExtn extends Trace {

	/**
	 * How the samples are joined. The names are saved in the graph setup XML; each type draws like
	 * the library TraceType of the same name.
	 */
	public enum TraceLineType {
		/**
		 * The names must match library TraceType constants exactly, because both conversions go
		 * through valueOf(name()); renaming one makes that conversion throw
		 * IllegalArgumentException.
		 */
		SOLID_LINE, DASH_LINE, STEP_HORIZONTALLY
	}

	/**
	 * Client-specific display (see XYGraphExt.removePlotListener and DataLine.addnewTimeRange):
	 * the last value is held up to the end of the X range.
	 */
	private boolean client1Specific;

	public TraceExtn(String name, Axis xAxis, Axis yAxis, SequencialBufferDataProvider dataProvider) {
		super(name, xAxis, yAxis, dataProvider);
	}

	/**
	 * The provider given to the constructor. Read through the getter, because the axes call back
	 * into the trace while the constructor is still registering it.
	 */
	private SequencialBufferDataProvider getProvider() {
		return (SequencialBufferDataProvider) getDataProvider();
	}

	/**
	 * The line type is the trace type under its project name, so it is never null and painting
	 * follows it.
	 */
	public TraceLineType getTraceLineType() {
		// valueOf throws IllegalArgumentException while the current library type has a name
		// outside these three constants.
		return TraceLineType.valueOf(getTraceType().name());
	}

	public void setTraceLineType(TraceLineType traceLineType) {
		setTraceType(TraceType.valueOf(traceLineType.name()));
	}

	public void setClient1Specific(boolean client1Specific) {
		this.client1Specific = client1Specific;
		// The flag is read only in paintFigure, so a repaint is enough; no layout or resample is
		// needed.
		repaint();
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		SequencialBufferDataProvider dataProvider = getProvider();
		// The library draws the samples first and the extension is painted on top of them. It is
		// skipped when the flag is off or there is no sample to extend.
		if (!client1Specific || dataProvider.getSize() == 0) {
			return;
		}
		// The newest sample's value continues as a horizontal line to the upper end of the X
		// range, i.e. up to the latest available time.
		ISample last = dataProvider.getSample(dataProvider.getSize() - 1);
		if (Double.isNaN(last.getXValue()) || Double.isNaN(last.getYValue())) {
			return;
		}
		int x = getXAxis().getValuePosition(last.getXValue(), false);
		int end = getXAxis().getValuePosition(getXAxis().getRange().getUpper(), false);
		// When the last sample already lies at or past the upper end of the range, for example x =
		// 500 and end = 480 after panning, there is nothing to the right to draw.
		if (end <= x) {
			return;
		}
		int y = getYAxis().getValuePosition(last.getYValue(), false);
		// pushState and popState keep the colour and width changes from carrying over into later
		// painting with the same Graphics.
		graphics.pushState();
		graphics.setForegroundColor(getTraceColor());
		graphics.setLineWidth(getLineWidth());
		graphics.drawLine(x, y, end, y);
		graphics.popState();
	}

	/**
	 * A new X range (zoom, pan, scrolling) changes which samples are visible and how many fall on
	 * a pixel, so the provider resamples in full before the trace repaints.
	 */
	@Override
	public void axisRangeChanged(Axis axis, Range oldRange, Range newRange) {
		// Only X axis changes resample, because a Y range change does not alter which samples fall
		// in view or per pixel.
		if (axis == getXAxis()) {
			getProvider().setPlotAreaDirty();
			getProvider().resample();
		}
		// The library handling runs last, so whatever it redraws already uses the freshly
		// resampled data.
		super.axisRangeChanged(axis, oldRange, newRange);
	}

	/**
	 * Runs when the trace is revalidated: after a resize, or after XYGraphExt.setResamplerMode.
	 * The provider resamples when its plot width or mode changed.
	 */
	@Override
	protected void layout() {
		super.layout();
		// Resampling after super.layout lets the provider see the trace's new bounds.
		getProvider().resample();
	}
}
