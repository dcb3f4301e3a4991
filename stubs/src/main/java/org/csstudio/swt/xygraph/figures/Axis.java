/* Stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves:
 * an X or Y axis: a scale with a title, traces, autoscale, zoom type and listeners. */
package org.csstudio.swt.xygraph.figures;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.csstudio.swt.xygraph.dataprovider.IDataProvider;
import org.csstudio.swt.xygraph.linearscale.LinearScale;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.csstudio.swt.xygraph.undo.ZoomType;
import org.csstudio.swt.xygraph.util.XYGraphMediaFactory;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class Axis extends LinearScale {
	private static final int TITLE_GAP = 2;

	/** The traces drawn against this axis. */
	protected List<Trace> traceList = new ArrayList<>();
	protected boolean autoScale;
	/** Relative slack (share of the data span) tolerated at each end before autoscale changes the range. */
	protected double autoScaleThreshold = 0.01;
	/** The owning graph, set by XYGraph.addAxis. */
	protected XYGraph xyGraph;
	/** Last value given to setZoomType; null is allowed and counts as NONE here. */
	protected ZoomType zoomType = ZoomType.NONE;

	private final boolean yAxis;
	private String title;
	private Font titleFont;
	private final List<IAxisListener> listeners = new CopyOnWriteArrayList<>();
	// Settings the project only passes through its generic property setter; kept, but nothing here draws a grid.
	private Grid grid;
	private Color majorGridColor, minorGridColor;
	private boolean showMajorGrid, showMinorGrid, dashGridLine;
	private double majorGridStep;
	private int timeUnit;

	/** A horizontal X axis, or a vertical Y axis when yAxis is true; range 0..100. */
	public Axis(String title, boolean yAxis) {
		// Only fields and setOrientation, which no subclass overrides: subclass fields are unset here.
		this.title = title;
		this.yAxis = yAxis;
		if (yAxis)
			setOrientation(Orientation.VERTICAL);
	}

	public boolean isYAxis() {
		return yAxis;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		String old = this.title;
		this.title = title;
		for (IAxisListener listener : listeners)
			listener.axisTitleChanged(this, old, title);
		revalidate();
		repaint();
	}

	/** The font set, else the bold system font. */
	public Font getTitleFont() {
		return titleFont != null ? titleFont : XYGraphMediaFactory.getInstance().getDefaultFont(SWT.BOLD);
	}

	public void setTitleFont(Font titleFont) {
		this.titleFont = titleFont;
		revalidate();
		repaint();
	}

	/** Primary is left for a Y axis and bottom for an X axis. */
	public boolean isOnPrimarySide() {
		return getTickLablesSide() == LabelSide.Primary;
	}

	public void setPrimarySide(boolean primary) {
		setTickLableSide(primary ? LabelSide.Primary : LabelSide.Secondary);
	}

	@Override
	public void setRange(double lower, double upper) {
		setRange(lower, upper, false);
	}

	/** Sets the range and fires axisRangeChanged; with force false an unchanged range is ignored. */
	public void setRange(double lower, double upper, boolean force) {
		Range old = super.getRange();
		if (!force && old.getLower() == lower && old.getUpper() == upper)
			return;
		super.setRange(lower, upper);
		Range range = super.getRange();
		for (IAxisListener listener : listeners)
			listener.axisRangeChanged(this, old, range);
	}

	@Override
	public void setLogScale(boolean enabled) {
		boolean old = logScaleEnabled;
		super.setLogScale(enabled);
		if (old != enabled)
			for (IAxisListener listener : listeners)
				listener.axisLogScaleChanged(this, old, enabled);
	}

	@Override
	public void setForegroundColor(Color color) {
		Color old = getForegroundColor();
		super.setForegroundColor(color);
		for (IAxisListener listener : listeners)
			listener.axisForegroundColorChanged(this, old, color);
	}

	public boolean isAutoScale() {
		return autoScale;
	}

	public void setAutoScale(boolean autoScale) {
		boolean old = this.autoScale;
		this.autoScale = autoScale;
		for (IAxisListener listener : listeners)
			listener.axisAutoScaleChanged(this, old, autoScale);
		if (autoScale && xyGraph != null) // fit at once when switched on inside a graph
			performAutoScale(false);
	}

	public double getAutoScaleThreshold() {
		return autoScaleThreshold;
	}

	public void setAutoScaleThreshold(double threshold) {
		autoScaleThreshold = threshold;
	}

	public void setZoomType(ZoomType zoomType) {
		this.zoomType = zoomType;
	}

	/**
	 * Fits the range to the traces' data. Unless forced, only with autoscale on and no zoom mode, and the
	 * current range is kept while it holds the data with at most autoScaleThreshold × span spare at each end
	 * (measured in log10 space on log axes). Returns true if the range changed.
	 */
	public boolean performAutoScale(boolean force) {
		if (!force && (!autoScale || (zoomType != null && zoomType != ZoomType.NONE)))
			return false;
		Range data = getTraceDataRange();
		if (data == null)
			return false;
		double lo = data.getLower(), hi = data.getUpper();
		if (logScaleEnabled) {
			if (hi <= 0)
				return false;
			if (lo <= 0)
				lo = hi / 1000; // log10 is undefined there
			lo = Math.log10(lo);
			hi = Math.log10(hi);
		}
		if (lo == hi) { // a single value: centre it
			double pad = lo == 0 ? 1 : Math.abs(lo) * 0.1;
			lo -= pad;
			hi += pad;
		}
		if (!force) {
			Range current = super.getRange();
			double cLo = Math.min(current.getLower(), current.getUpper());
			double cHi = Math.max(current.getLower(), current.getUpper());
			if (logScaleEnabled) {
				cLo = Math.log10(cLo);
				cHi = Math.log10(cHi);
			}
			double slack = autoScaleThreshold * (hi - lo);
			if (cLo <= lo && hi <= cHi && lo - cLo <= slack && cHi - hi <= slack)
				return false;
		}
		if (logScaleEnabled) {
			lo = Math.pow(10, lo);
			hi = Math.pow(10, hi);
		}
		Range old = super.getRange();
		if (old.getLower() == lo && old.getUpper() == hi)
			return false;
		setRange(lo, hi);
		return true;
	}

	/** Union of the data ranges of this axis' traces (X or Y by axis kind); null when none has data. */
	public Range getTraceDataRange() {
		double lo = Double.POSITIVE_INFINITY, hi = Double.NEGATIVE_INFINITY;
		for (Trace trace : new ArrayList<>(traceList)) {
			IDataProvider provider = trace.getDataProvider();
			Range range = provider == null ? null : yAxis ? provider.getYDataMinMax() : provider.getXDataMinMax();
			if (range == null || Double.isNaN(range.getLower()) || Double.isNaN(range.getUpper()))
				continue;
			lo = Math.min(lo, Math.min(range.getLower(), range.getUpper()));
			hi = Math.max(hi, Math.max(range.getLower(), range.getUpper()));
		}
		return lo <= hi ? new Range(lo, hi) : null;
	}

	public void addTrace(Trace trace) {
		if (!traceList.contains(trace))
			traceList.add(trace);
	}

	public boolean removeTrace(Trace trace) {
		return traceList.remove(trace);
	}

	public void addListener(IAxisListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public boolean removeListenr(IAxisListener listener) {
		return listeners.remove(listener);
	}

	/** Lays out as Draw2D does, then tells the listeners that pixel positions may have moved. */
	@Override
	public void validate() {
		boolean wasValid = isValid();
		super.validate();
		if (!wasValid)
			for (IAxisListener listener : listeners)
				listener.axisRevalidated(this);
	}

	/** The scale's size plus a line for the title. */
	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		if (prefSize != null)
			return prefSize;
		Dimension size = super.getPreferredSize(wHint, hHint).getCopy();
		int titleHeight = title == null || title.isEmpty() ? 0
				: FigureUtilities.getTextExtents(title, getTitleFont()).height + TITLE_GAP;
		if (isHorizontal())
			size.height += titleHeight;
		else
			size.width += titleHeight;
		return size;
	}

	/** Ticks and labels (children), then the title at the side away from the plot; rotated on a Y axis. */
	@Override
	protected void paintClientArea(Graphics graphics) {
		super.paintClientArea(graphics);
		if (title == null || title.isEmpty())
			return;
		Font font = getTitleFont();
		Dimension size = FigureUtilities.getTextExtents(title, font);
		boolean primary = isOnPrimarySide();
		graphics.pushState();
		try {
			graphics.setFont(font);
			if (isHorizontal()) {
				graphics.drawText(title, bounds.x + (bounds.width - size.width) / 2,
						primary ? bounds.bottom() - size.height : bounds.y);
			} else {
				graphics.translate(primary ? bounds.x : bounds.right() - size.height,
						bounds.y + (bounds.height + size.width) / 2);
				graphics.rotate(-90);
				graphics.drawText(title, 0, 0);
			}
		} catch (RuntimeException e) {
			// this Graphics cannot rotate: write the title upright
			graphics.popState();
			graphics.pushState();
			graphics.setFont(font);
			graphics.drawText(title, primary ? bounds.x : bounds.right() - size.width, bounds.y);
		} finally {
			graphics.popState();
		}
	}

	public void setGrid(Grid grid) {
		this.grid = grid;
	}

	public void setMajorGridColor(Color color) {
		majorGridColor = color;
	}

	public void setMinorGridColor(Color color) {
		minorGridColor = color;
	}

	public void setShowMajorGrid(boolean show) {
		showMajorGrid = show;
	}

	public void setShowMinorGrid(boolean show) {
		showMinorGrid = show;
	}

	public void setDashGridLine(boolean dash) {
		dashGridLine = dash;
	}

	public void setMajorGridStep(double step) {
		majorGridStep = step;
	}

	public void setTimeUnit(int timeUnit) {
		this.timeUnit = timeUnit;
	}
}
