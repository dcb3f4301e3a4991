// Part of a stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves.
package org.csstudio.swt.xygraph.figures;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.csstudio.swt.xygraph.linearscale.AbstractScale.LabelSide;
import org.csstudio.swt.xygraph.undo.OperationsManager;
import org.csstudio.swt.xygraph.undo.ZoomType;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * An XY graph: a plot area framed by X axes (below or above) and Y axes (left or right), with one
 * legend per Y axis in a row at the bottom. A new graph has one primary X and one primary Y axis.
 */
public class XYGraph extends Figure {

	private static final int GAP = 2;

	/** The current primary axes; the application may reassign them. */
	public Axis primaryXAxis;
	public Axis primaryYAxis;

	private final PlotArea plotArea;
	private final List<Axis> xAxisList = new ArrayList<>();
	private final List<Axis> yAxisList = new ArrayList<>();
	private final Map<Axis, Legend> legendMap = new LinkedHashMap<>();
	private final OperationsManager operationsManager = new OperationsManager();
	private volatile ZoomType zoomType = ZoomType.NONE;
	private boolean showLegend = true;

	public XYGraph() {
		// Only private helpers and Figure members no subclass overrides are called here: a
		// subclass' fields are still unset.
		setOpaque(true);
		setBackgroundColor(ColorConstants.white);
		plotArea = new PlotArea(this);
		add(plotArea);
		primaryXAxis = new Axis("X-Axis", false);
		primaryYAxis = new Axis("Y-Axis", true);
		register(primaryXAxis);
		register(primaryYAxis);
	}

	/** Adds the axis to its list and to the children, with a legend for a Y axis. */
	private void register(Axis axis) {
		List<Axis> list = axis.isYAxis() ? yAxisList : xAxisList;
		synchronized (list) {
			if (!list.contains(axis))
				list.add(axis);
		}
		if (axis.getParent() != this)
			add(axis);
		axis.xyGraph = this;
		axis.setZoomType(zoomType);
		if (axis.isYAxis() && !legendMap.containsKey(axis)) {
			Legend legend = new Legend(axis);
			legend.setVisible(showLegend);
			legendMap.put(axis, legend);
			add(legend);
		}
	}

	public PlotArea getPlotArea() {
		return plotArea;
	}

	public void addAxis(Axis axis) {
		register(axis);
		revalidate();
	}

	/** Removes the axis from its list, the children and the legends; true if it was in the graph. */
	public boolean removeAxis(Axis axis) {
		List<Axis> list = axis.isYAxis() ? yAxisList : xAxisList;
		boolean removed;
		synchronized (list) {
			removed = list.remove(axis);
		}
		if (axis.getParent() == this) {
			remove(axis);
			removed = true;
		}
		Legend legend = legendMap.remove(axis);
		if (legend != null && legend.getParent() == this)
			remove(legend);
		if (removed)
			revalidate();
		return removed;
	}

	/** A snapshot of the X axes followed by the Y axes. */
	public List<Axis> getAxisList() {
		List<Axis> all = new ArrayList<>();
		synchronized (xAxisList) {
			all.addAll(xAxisList);
		}
		synchronized (yAxisList) {
			all.addAll(yAxisList);
		}
		return all;
	}

	/** The live X axis list (also the lock for it). */
	public List<Axis> getXAxisList() {
		return xAxisList;
	}

	/** The live Y axis list; the layout places the Y axes in this order. */
	public List<Axis> getYAxisList() {
		return yAxisList;
	}

	/** Adds the trace to the plot area and to its Y axis' legend (axes and provider: see Trace). */
	public void addTrace(Trace trace) {
		trace.setXYGraph(this);
		plotArea.addTrace(trace);
		Legend legend = legendMap.get(trace.getYAxis());
		if (legend != null && !legend.getTraceList().contains(trace))
			legend.addTrace(trace);
		revalidate();
	}

	public boolean removeTrace(Trace trace) {
		boolean removed = plotArea.removeTrace(trace);
		for (Legend legend : legendMap.values())
			legend.removeTrace(trace);
		revalidate();
		return removed;
	}

	public void addAnnotation(Annotation annotation) {
		plotArea.addAnnotation(annotation);
		plotArea.revalidate();
	}

	public void removeAnnotation(Annotation annotation) {
		plotArea.removeAnnotation(annotation);
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
		for (Legend legend : legendMap.values())
			legend.setVisible(showLegend);
		revalidate();
	}

	/** One legend per Y axis, live. */
	public Map<Axis, Legend> getLegendMap() {
		return legendMap;
	}

	public ZoomType getZoomType() {
		return zoomType;
	}

	/** Sets the plot area's mouse mode and cursor, and the zoom type of every axis. */
	public void setZoomType(ZoomType zoomType) {
		this.zoomType = zoomType == null ? ZoomType.NONE : zoomType;
		plotArea.setCursor(this.zoomType.getCursor());
		for (Axis axis : getAxisList())
			axis.setZoomType(this.zoomType);
	}

	/** Autoscales every axis, forced: this is the user's "fit to data". */
	public void performAutoScale() {
		// Unlike the library, which records this autoscale with the operations manager so that it
		// can be undone, this stub changes the ranges and records nothing.
		for (Axis axis : getAxisList())
			axis.performAutoScale(true);
	}

	public OperationsManager getOperationsManager() {
		return operationsManager;
	}

	/** A new image of the whole graph; the caller disposes it. */
	public Image getImage() {
		Rectangle area = getBounds();
		Image image = new Image(Display.getDefault(), Math.max(1, area.width), Math.max(1, area.height));
		GC gc = new GC(image);
		SWTGraphics graphics = new SWTGraphics(gc);
		graphics.translate(-area.x, -area.y);
		paint(graphics);
		graphics.dispose();
		gc.dispose();
		return image;
	}

	/**
	 * Places the visible axes from the axis lists (other children are left alone): X axes with
	 * primary tick labels below the plot area, the others above; Y axes with primary tick labels
	 * left of it, the others right; each side in list order, the first axis next to the plot
	 * area. Each axis overhangs the plot area by its margin, so that the range ends meet the plot
	 * area's edges. The visible, non-empty legends go in a row at the bottom.
	 */
	@Override
	protected void layout() {
		Rectangle area = getClientArea();
		List<Legend> legends = new ArrayList<>();
		int legendHeight = 0;
		for (Legend legend : legendMap.values()) {
			if (legend.isVisible() && !legend.getTraceList().isEmpty()) {
				legends.add(legend);
				legendHeight = Math.max(legendHeight, legend.getPreferredSize().height);
			} else
				legend.setBounds(new Rectangle(area.x, area.y, 0, 0));
		}
		if (!legends.isEmpty()) {
			// All legends go in one row that never wraps, so a row wider than the graph runs past
			// its right edge; the library's layout starts a new row instead.
			int x = area.x + GAP, y = area.bottom() - legendHeight - GAP;
			for (Legend legend : legends) {
				Dimension size = legend.getPreferredSize();
				legend.setBounds(new Rectangle(x, y, size.width, legendHeight));
				x += size.width + GAP;
			}
			area.height -= legendHeight + 2 * GAP;
		}

		List<Axis> bottom = new ArrayList<>(), top = new ArrayList<>(), left = new ArrayList<>(),
				right = new ArrayList<>();
		int xMargin = 0, yMargin = 0, bottomHeight = 0, topHeight = 0, leftWidth = 0, rightWidth = 0;
		for (Axis axis : new ArrayList<>(xAxisList)) {
			if (!axis.isVisible())
				continue;
			boolean primary = axis.getTickLablesSide() == LabelSide.Primary;
			(primary ? bottom : top).add(axis);
			int height = axis.getPreferredSize(area.width, -1).height;
			if (primary)
				bottomHeight += height;
			else
				topHeight += height;
			xMargin = Math.max(xMargin, axis.getMargin());
		}
		for (Axis axis : new ArrayList<>(yAxisList))
			if (axis.isVisible()) {
				(axis.getTickLablesSide() == LabelSide.Primary ? left : right).add(axis);
				yMargin = Math.max(yMargin, axis.getMargin());
			}
		int plotTop = area.y + Math.max(topHeight, yMargin);
		int plotHeight = Math.max(0, area.bottom() - Math.max(bottomHeight, yMargin) - plotTop);
		int[] leftWidths = widths(left, plotHeight), rightWidths = widths(right, plotHeight);
		for (int w : leftWidths)
			leftWidth += w;
		for (int w : rightWidths)
			rightWidth += w;
		int plotLeft = area.x + Math.max(leftWidth, xMargin);
		int plotWidth = Math.max(0, area.right() - Math.max(rightWidth, xMargin) - plotLeft);
		Rectangle plot = new Rectangle(plotLeft, plotTop, plotWidth, plotHeight);
		plotArea.setBounds(plot);

		int x = plot.x;
		for (int i = 0; i < left.size(); i++) {
			x -= leftWidths[i];
			placeVertical(left.get(i), x, leftWidths[i], plot);
		}
		x = plot.right();
		for (int i = 0; i < right.size(); i++) {
			placeVertical(right.get(i), x, rightWidths[i], plot);
			x += rightWidths[i];
		}
		int y = plot.bottom();
		for (Axis axis : bottom)
			y += placeHorizontal(axis, y, plot, false);
		y = plot.y;
		for (Axis axis : top)
			y -= placeHorizontal(axis, y, plot, true);
	}

	private static int[] widths(List<Axis> axes, int plotHeight) {
		int[] widths = new int[axes.size()];
		for (int i = 0; i < widths.length; i++)
			widths[i] = axes.get(i).getPreferredSize(-1, plotHeight + 2 * axes.get(i).getMargin()).width;
		return widths;
	}

	private static void placeVertical(Axis axis, int x, int width, Rectangle plot) {
		int margin = axis.getMargin();
		axis.setBounds(new Rectangle(x, plot.y - margin, width, plot.height + 2 * margin));
	}

	/** Places the axis below (or, if above, ending at) y; returns its height. */
	private static int placeHorizontal(Axis axis, int y, Rectangle plot, boolean above) {
		int margin = axis.getMargin();
		int height = axis.getPreferredSize(plot.width + 2 * margin, -1).height;
		axis.setBounds(new Rectangle(plot.x - margin, above ? y - height : y, plot.width + 2 * margin, height));
		return height;
	}
}
