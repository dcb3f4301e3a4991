// Part of a stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves.
package org.csstudio.swt.xygraph.undo;

import java.util.ArrayList;
import java.util.List;

import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.figures.XYGraph;
import org.csstudio.swt.xygraph.linearscale.AbstractScale.LabelSide;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.swt.graphics.Color;

/**
 * Snapshots of what the configuration dialog edits, taken before and after: the Y axis order and
 * primary Y axis, each axis' range, autoscale, threshold, log scale, format and side, and each
 * trace's colour, type, point style, line width and point size.
 */
public class XYGraphConfigCommand implements IUndoableCommand {

	private final XYGraph xyGraph;
	private State previousState, afterState;

	public XYGraphConfigCommand(XYGraph xyGraph) {
		this.xyGraph = xyGraph;
	}

	public void savePreviousStates() {
		previousState = new State(xyGraph);
	}

	public void saveAfterStates() {
		afterState = new State(xyGraph);
	}

	@Override
	public void undo() {
		if (previousState != null)
			previousState.restore(xyGraph);
	}

	@Override
	public void redo() {
		if (afterState != null)
			afterState.restore(xyGraph);
	}

	@Override
	public String toString() {
		return "Configure XY Graph";
	}

	private static final class State {
		final List<Axis> yOrder;
		final Axis primaryYAxis;
		final List<AxisState> axes = new ArrayList<>();
		final List<TraceState> traces = new ArrayList<>();

		State(XYGraph graph) {
			yOrder = new ArrayList<>(graph.getYAxisList());
			primaryYAxis = graph.primaryYAxis;
			for (Axis axis : graph.getAxisList())
				axes.add(new AxisState(axis));
			for (Trace trace : graph.getPlotArea().getTraceList())
				traces.add(new TraceState(trace));
		}

		/**
		 * The library's command also snapshots and restores titles, fonts, colours, grid settings
		 * and annotations; this stub brings back only the fields captured in State, AxisState and
		 * TraceState.
		 */
		void restore(XYGraph graph) {
			List<Axis> yAxes = graph.getYAxisList();
			yAxes.clear();
			yAxes.addAll(yOrder);
			graph.primaryYAxis = primaryYAxis;
			for (AxisState a : axes)
				a.restore();
			for (TraceState t : traces)
				t.restore();
			graph.revalidate();
			graph.repaint();
		}
	}

	private static final class AxisState {
		final Axis axis;
		final Range range;
		final boolean autoScale, logScale, autoFormat;
		final double threshold;
		final String format;
		final LabelSide side;

		AxisState(Axis axis) {
			this.axis = axis;
			range = axis.getRange();
			autoScale = axis.isAutoScale();
			logScale = axis.isLogScaleEnabled();
			autoFormat = axis.isAutoFormat();
			threshold = axis.getAutoScaleThreshold();
			format = axis.getFormatPattern();
			side = axis.getTickLablesSide();
		}

		void restore() {
			axis.setLogScale(logScale);
			axis.setTickLableSide(side);
			axis.setFormatPattern(format);
			axis.setAutoFormat(autoFormat);
			axis.setAutoScaleThreshold(threshold);
			// The range goes first, so an axis that turns manual keeps the restored range.
			axis.setRange(range);
			axis.setAutoScale(autoScale);
		}
	}

	private static final class TraceState {
		final Trace trace;
		final Color color;
		final Trace.TraceType traceType;
		final Trace.PointStyle pointStyle;
		final int lineWidth, pointSize;

		TraceState(Trace trace) {
			this.trace = trace;
			color = trace.getTraceColor();
			traceType = trace.getTraceType();
			pointStyle = trace.getPointStyle();
			lineWidth = trace.getLineWidth();
			pointSize = trace.getPointSize();
		}

		void restore() {
			trace.setTraceColor(color);
			trace.setTraceType(traceType);
			trace.setPointStyle(pointStyle);
			trace.setLineWidth(lineWidth);
			trace.setPointSize(pointSize);
		}
	}
}
