// Part of a stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves.
package org.csstudio.swt.xygraph.figures;

import java.util.ArrayList;
import java.util.List;

import org.csstudio.swt.xygraph.linearscale.Range;
import org.csstudio.swt.xygraph.undo.IUndoableCommand;
import org.csstudio.swt.xygraph.undo.ZoomType;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * The area inside the axes. It holds the traces and other figures (traces and annotations get
 * its client area as bounds) and, for every zoom type but NONE, zooms or pans the axes with the
 * mouse, recording each change with the graph's operations manager. In NONE it stays passive.
 */
public class PlotArea extends Figure {

	/** Click zooms move each range end this fraction of its distance to the click (out: away). */
	private static final double ZOOM_RATIO = 0.25;
	/** A band smaller than this (pixels) is treated as a click and ignored. */
	private static final int MIN_BAND = 3;

	private final XYGraph xyGraph;
	private final List<Trace> traceList = new ArrayList<>();
	private Point start, end;
	private List<Axis> dragAxes;
	private List<Range> startRanges;

	PlotArea(XYGraph xyGraph) {
		this.xyGraph = xyGraph;
	}

	/** The traces added through XYGraph.addTrace, in insertion order. */
	public List<Trace> getTraceList() {
		return traceList;
	}

	void addTrace(Trace trace) {
		if (!traceList.contains(trace))
			traceList.add(trace);
		if (trace.getParent() != this)
			add(trace);
		trace.setBounds(getClientArea());
	}

	boolean removeTrace(Trace trace) {
		boolean removed = traceList.remove(trace);
		if (trace.getParent() == this)
			remove(trace);
		return removed;
	}

	void addAnnotation(Annotation annotation) {
		if (annotation.getParent() != this)
			add(annotation);
		annotation.setBounds(getClientArea());
	}

	void removeAnnotation(Annotation annotation) {
		if (annotation.getParent() == this)
			remove(annotation);
	}

	/**
	 * Every child covers the client area: the traces, the annotations and the figures that the
	 * graph's users add all draw in the plot area's coordinates.
	 */
	@Override
	protected void layout() {
		Rectangle area = getClientArea();
		for (Object child : getChildren())
			((IFigure) child).setBounds(area);
	}

	/** Draws the zoom band over the children while it is being dragged. */
	@Override
	protected void paintClientArea(Graphics graphics) {
		super.paintClientArea(graphics);
		Rectangle band = band();
		if (band != null) {
			graphics.pushState();
			graphics.setForegroundColor(ColorConstants.darkGray);
			graphics.setLineStyle(SWT.LINE_DOT);
			graphics.drawRectangle(band.x, band.y, band.width - 1, band.height - 1);
			graphics.popState();
		}
	}

	/** The band being dragged in absolute coordinates, or null. */
	private Rectangle band() {
		if (start == null || end == null)
			return null;
		Rectangle area = getBounds();
		ZoomType type = xyGraph.getZoomType();
		int x1 = Math.min(start.x, end.x), x2 = Math.max(start.x, end.x);
		int y1 = Math.min(start.y, end.y), y2 = Math.max(start.y, end.y);
		if (type == ZoomType.HORIZONTAL_ZOOM)
			return new Rectangle(x1, area.y, x2 - x1 + 1, area.height);
		if (type == ZoomType.VERTICAL_ZOOM)
			return new Rectangle(area.x, y1, area.width, y2 - y1 + 1);
		if (type == ZoomType.RUBBERBAND_ZOOM)
			return new Rectangle(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
		return null;
	}

	/** The axes a zoom type changes: X, Y or both. */
	private List<Axis> axesFor(ZoomType type) {
		boolean x = true, y = true;
		switch (type) {
		case HORIZONTAL_ZOOM:
		case ZOOM_IN_HORIZONTALLY:
		case ZOOM_OUT_HORIZONTALLY:
			y = false;
			break;
		case VERTICAL_ZOOM:
		case ZOOM_IN_VERTICALLY:
		case ZOOM_OUT_VERTICALLY:
			x = false;
			break;
		default:
			break;
		}
		List<Axis> axes = new ArrayList<>();
		if (x)
			axes.addAll(xyGraph.getXAxisList());
		if (y)
			axes.addAll(xyGraph.getYAxisList());
		return axes;
	}

	private static List<Range> ranges(List<Axis> axes) {
		List<Range> ranges = new ArrayList<>();
		for (Axis axis : axes)
			ranges.add(axis.getRange());
		return ranges;
	}

	private void record(ZoomType type, List<Axis> axes, List<Range> before) {
		List<Range> after = ranges(axes);
		if (!after.equals(before))
			xyGraph.getOperationsManager().addCommand(new ZoomCommand(type, axes, before, after));
	}

	/** Moves both range ends towards (factor > 0) or away from (factor < 0) the value at the pixel. */
	private static void zoom(Axis axis, int pixel, double factor) {
		Range range = axis.getRange();
		double center = axis.getPositionValue(pixel, false);
		if (axis.isLogScaleEnabled()) {
			double lower = Math.log10(range.getLower()), upper = Math.log10(range.getUpper()), c = Math.log10(center);
			axis.setRange(Math.pow(10, lower + (c - lower) * factor), Math.pow(10, upper - (upper - c) * factor));
		} else
			axis.setRange(range.getLower() + (center - range.getLower()) * factor,
					range.getUpper() - (range.getUpper() - center) * factor);
	}

	/** Shifts the range the axis had at the press by the value distance dragged. */
	private static void pan(Axis axis, Range startRange, int from, int to) {
		double v1 = axis.getPositionValue(from, false), v2 = axis.getPositionValue(to, false);
		if (axis.isLogScaleEnabled()) {
			double shift = Math.log10(v2) - Math.log10(v1);
			axis.setRange(Math.pow(10, Math.log10(startRange.getLower()) - shift),
					Math.pow(10, Math.log10(startRange.getUpper()) - shift));
		} else
			axis.setRange(startRange.getLower() - (v2 - v1), startRange.getUpper() - (v2 - v1));
	}

	/** Sets the range to the values at two pixels, keeping the axis' direction. */
	private static void zoomTo(Axis axis, int p1, int p2) {
		double v1 = axis.getPositionValue(p1, false), v2 = axis.getPositionValue(p2, false);
		Range range = axis.getRange();
		boolean ascending = range.getLower() <= range.getUpper();
		axis.setRange(ascending ? Math.min(v1, v2) : Math.max(v1, v2), ascending ? Math.max(v1, v2) : Math.min(v1, v2));
	}

	/** Mouse events reach the plot area even when the application has no listener on it. */
	@Override
	protected boolean isMouseEventTarget() {
		return true;
	}

	/**
	 * The application's listeners see the press first. A click zoom is skipped when one of them
	 * already changed the ranges on this press (the application's cursor zoom runs in ZOOM_IN).
	 */
	@Override
	public void handleMousePressed(MouseEvent me) {
		ZoomType type = xyGraph.getZoomType();
		List<Axis> axes = axesFor(type);
		List<Range> before = ranges(axes);
		super.handleMousePressed(me);
		if (type == ZoomType.NONE || me.button != 1)
			return;
		if (type == ZoomType.RUBBERBAND_ZOOM || type == ZoomType.HORIZONTAL_ZOOM || type == ZoomType.VERTICAL_ZOOM
				|| type == ZoomType.PANNING) {
			start = me.getLocation();
			dragAxes = axes;
			startRanges = before;
		} else if (ranges(axes).equals(before)) {
			double factor = type.name().startsWith("ZOOM_IN") ? ZOOM_RATIO : -ZOOM_RATIO;
			for (Axis axis : axes)
				zoom(axis, axis.isHorizontal() ? me.x : me.y, factor);
			record(type, axes, before);
		}
		// Consuming the press makes Draw2D send the drag and release here.
		me.consume();
	}

	@Override
	public void handleMouseDragged(MouseEvent me) {
		super.handleMouseDragged(me);
		if (start != null)
			dragTo(me.getLocation());
	}

	/** Moves the band's end, or pans. */
	private void dragTo(Point location) {
		end = location;
		if (xyGraph.getZoomType() == ZoomType.PANNING)
			for (int i = 0; i < dragAxes.size(); i++) {
				Axis axis = dragAxes.get(i);
				pan(axis, startRanges.get(i), axis.isHorizontal() ? start.x : start.y,
						axis.isHorizontal() ? end.x : end.y);
			}
		repaint();
	}

	@Override
	public void handleMouseReleased(MouseEvent me) {
		super.handleMouseReleased(me);
		if (start == null)
			return;
		dragTo(me.getLocation());
		ZoomType type = xyGraph.getZoomType();
		int dx = Math.abs(end.x - start.x), dy = Math.abs(end.y - start.y);
		if (type != ZoomType.PANNING)
			for (Axis axis : dragAxes)
				if (axis.isHorizontal() && dx >= MIN_BAND)
					zoomTo(axis, start.x, end.x);
				else if (!axis.isHorizontal() && dy >= MIN_BAND)
					zoomTo(axis, start.y, end.y);
		record(type, dragAxes, startRanges);
		start = end = null;
		dragAxes = null;
		startRanges = null;
		repaint();
	}

	/** A zoom or pan: the ranges of the changed axes before and after. */
	private static final class ZoomCommand implements IUndoableCommand {
		private final ZoomType type;
		private final List<Axis> axes;
		private final List<Range> before, after;

		ZoomCommand(ZoomType type, List<Axis> axes, List<Range> before, List<Range> after) {
			this.type = type;
			this.axes = axes;
			this.before = before;
			this.after = after;
		}

		private void apply(List<Range> ranges) {
			for (int i = 0; i < axes.size(); i++)
				axes.get(i).setRange(ranges.get(i));
		}

		@Override
		public void undo() {
			apply(before);
		}

		@Override
		public void redo() {
			apply(after);
		}

		@Override
		public String toString() {
			return type.name();
		}
	}
}
