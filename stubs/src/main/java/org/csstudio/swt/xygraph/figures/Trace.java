// Part of a stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves.
package org.csstudio.swt.xygraph.figures;

import java.util.ArrayList;
import java.util.List;

import org.csstudio.swt.xygraph.Preferences;
import org.csstudio.swt.xygraph.dataprovider.IDataProvider;
import org.csstudio.swt.xygraph.dataprovider.IDataProviderListener;
import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * Draws the samples of a data provider against an X and a Y axis. It registers itself with both
 * axes (trace list and listener) and with the provider in the constructor; the application
 * undoes that itself before XYGraph.removeTrace. The plot area gives it its bounds.
 */
public class Trace extends Figure implements IAxisListener, IDataProviderListener {

	/** How consecutive samples are joined. */
	public enum TraceType {
		/**
		 * Only three trace types exist in this stub; the library's TraceType also offers others,
		 * such as bars, areas and points.
		 */
		SOLID_LINE("Solid Line"), DASH_LINE("Dash Line"), STEP_HORIZONTALLY("Step Horizontally");

		private final String description;

		TraceType(String description) {
			this.description = description;
		}

		@Override
		public String toString() {
			return description;
		}
	}

	/** The marker drawn at each sample. */
	public enum PointStyle {
		NONE("None"), POINT("Point"), CIRCLE("Circle"), SQUARE("Square"), FILLED_SQUARE("Filled Square"),
		TRIANGLE("Triangle"), DIAMOND("Diamond"), CROSS("Cross"), XCROSS("X Cross");

		private final String description;

		PointStyle(String description) {
			this.description = description;
		}

		@Override
		public String toString() {
			return description;
		}

		/** The display texts in values() order. */
		public static String[] stringValues() {
			String[] result = new String[values().length];
			for (PointStyle style : values())
				result[style.ordinal()] = style.toString();
			return result;
		}
	}

	/** Which error extents would be drawn; stored only (see setErrorBarEnabled). */
	public enum ErrorBarType {
		NONE, PLUS, MINUS, BOTH
	}

	/** The base of a filled area; stored only (see setAreaAlpha). */
	public enum BaseLine {
		NEGATIVE_INFINITY, ZERO, POSITIVE_INFINITY
	}

	/** Pixel coordinates are clamped to this so that far-off samples cannot overflow the GC. */
	private static final int MAX_PIXEL = 100000;

	private String name;
	private Axis xAxis, yAxis;
	private final IDataProvider dataProvider;
	private XYGraph xyGraph;
	private Color traceColor = ColorConstants.blue;
	private TraceType traceType = TraceType.SOLID_LINE;
	private PointStyle pointStyle = PointStyle.NONE;
	private int lineWidth = 1;
	private int pointSize = 4;
	private boolean antiAliasing = true;
	// Set only through the application's generic property setter and not drawn by this stand-in.
	private int areaAlpha = 100;
	private BaseLine baseLine = BaseLine.ZERO;
	private boolean drawYErrorInArea, errorBarEnabled;
	private int errorBarCapWidth = 4;
	private Color errorBarColor;
	private ErrorBarType xErrorBarType = ErrorBarType.BOTH, yErrorBarType = ErrorBarType.BOTH;

	public Trace(String name, Axis xAxis, Axis yAxis, IDataProvider dataProvider) {
		// Every field is set before registering: the axes and the provider call back into this
		// trace (getName, getDataProvider) while a subclass' own fields are still unset.
		this.name = name;
		this.xAxis = xAxis;
		this.yAxis = yAxis;
		this.dataProvider = dataProvider;
		xAxis.addTrace(this);
		yAxis.addTrace(this);
		xAxis.addListener(this);
		yAxis.addListener(this);
		if (dataProvider != null)
			dataProvider.addDataProviderListener(this);
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		IDataProvider provider = dataProvider;
		if (provider == null || provider.getSize() == 0)
			return;
		graphics.pushState();
		if (antiAliasing && Preferences.useAdvancedGraphics())
			graphics.setAntialias(SWT.ON);
		graphics.setForegroundColor(traceColor);
		graphics.setBackgroundColor(traceColor);
		graphics.setLineWidth(lineWidth);
		graphics.setLineStyle(traceType == TraceType.DASH_LINE ? SWT.LINE_DASH : SWT.LINE_SOLID);
		Rectangle clip = graphics.getClip(new Rectangle());
		Point previous = null;
		int size = provider.getSize();
		for (int i = 0; i < size; i++) {
			ISample sample = provider.getSample(i);
			if (sample == null || Double.isNaN(sample.getXValue()) || Double.isNaN(sample.getYValue())) {
				// A missing value breaks the line.
				previous = null;
				continue;
			}
			Point p = new Point(clamp(xAxis.getValuePosition(sample.getXValue(), false)),
					clamp(yAxis.getValuePosition(sample.getYValue(), false)));
			if (previous != null && !(previous.x < clip.x && p.x < clip.x)
					&& !(previous.x > clip.right() && p.x > clip.right())) {
				if (traceType == TraceType.STEP_HORIZONTALLY) {
					graphics.drawLine(previous.x, previous.y, p.x, previous.y);
					graphics.drawLine(p.x, previous.y, p.x, p.y);
				} else
					graphics.drawLine(previous, p);
			}
			if (pointStyle != PointStyle.NONE && clip.contains(p))
				drawPoint(graphics, p);
			previous = p;
		}
		graphics.popState();
	}

	private static int clamp(int pixel) {
		return Math.max(-MAX_PIXEL, Math.min(MAX_PIXEL, pixel));
	}

	private void drawPoint(Graphics graphics, Point p) {
		int r = Math.max(1, pointSize / 2);
		graphics.pushState();
		graphics.setLineStyle(SWT.LINE_SOLID);
		graphics.setLineWidth(1);
		switch (pointStyle) {
		case POINT:
			graphics.fillOval(p.x - r, p.y - r, 2 * r, 2 * r);
			break;
		case CIRCLE:
			graphics.drawOval(p.x - r, p.y - r, 2 * r, 2 * r);
			break;
		case SQUARE:
			graphics.drawRectangle(p.x - r, p.y - r, 2 * r, 2 * r);
			break;
		case FILLED_SQUARE:
			graphics.fillRectangle(p.x - r, p.y - r, 2 * r, 2 * r);
			break;
		case TRIANGLE:
			graphics.drawPolygon(new int[] { p.x - r, p.y + r, p.x, p.y - r, p.x + r, p.y + r });
			break;
		case DIAMOND:
			graphics.drawPolygon(new int[] { p.x, p.y - r, p.x + r, p.y, p.x, p.y + r, p.x - r, p.y });
			break;
		case CROSS:
			graphics.drawLine(p.x - r, p.y, p.x + r, p.y);
			graphics.drawLine(p.x, p.y - r, p.x, p.y + r);
			break;
		case XCROSS:
			graphics.drawLine(p.x - r, p.y - r, p.x + r, p.y + r);
			graphics.drawLine(p.x - r, p.y + r, p.x + r, p.y - r);
			break;
		default:
			break;
		}
		graphics.popState();
	}

	/** New data: let both axes autoscale (each applies it only when its autoscale is on), then repaint. */
	@Override
	public void dataChanged(IDataProvider provider) {
		xAxis.performAutoScale(false);
		yAxis.performAutoScale(false);
		repaint();
	}

	@Override
	public void axisRevalidated(Axis axis) {
		repaint();
	}

	@Override
	public void axisRangeChanged(Axis axis, Range oldRange, Range newRange) {
		repaint();
	}

	@Override
	public void axisForegroundColorChanged(Axis axis, Color oldColor, Color newColor) {
	}

	@Override
	public void axisTitleChanged(Axis axis, String oldTitle, String newTitle) {
	}

	@Override
	public void axisAutoScaleChanged(Axis axis, boolean oldAutoScale, boolean newAutoScale) {
	}

	@Override
	public void axisLogScaleChanged(Axis axis, boolean oldLogScale, boolean newLogScale) {
		repaint();
	}

	/**
	 * "Hot" samples, chosen here as a fresh copy of all samples the trace draws, oldest first, so
	 * the last element is the newest. Null without a data provider.
	 */
	public List<ISample> getHotSampleList() {
		IDataProvider provider = dataProvider;
		if (provider == null)
			return null;
		int size = provider.getSize();
		List<ISample> samples = new ArrayList<>(size);
		for (int i = 0; i < size; i++)
			samples.add(provider.getSample(i));
		return samples;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		repaintLegend();
	}

	public Axis getXAxis() {
		return xAxis;
	}

	/** Moves the trace (axis trace list and listener) to another X axis. */
	public void setXAxis(Axis axis) {
		if (axis == xAxis)
			return;
		xAxis.removeTrace(this);
		xAxis.removeListenr(this);
		xAxis = axis;
		axis.addTrace(this);
		axis.addListener(this);
		repaint();
	}

	public Axis getYAxis() {
		return yAxis;
	}

	/** Moves the trace (axis trace list, listener and legend) to another Y axis. */
	public void setYAxis(Axis axis) {
		if (axis == yAxis)
			return;
		Legend oldLegend = xyGraph == null ? null : xyGraph.getLegendMap().get(yAxis);
		if (oldLegend != null)
			oldLegend.removeTrace(this);
		yAxis.removeTrace(this);
		yAxis.removeListenr(this);
		yAxis = axis;
		axis.addTrace(this);
		axis.addListener(this);
		Legend newLegend = xyGraph == null ? null : xyGraph.getLegendMap().get(axis);
		if (newLegend != null && !newLegend.getTraceList().contains(this))
			newLegend.addTrace(this);
		repaint();
	}

	public IDataProvider getDataProvider() {
		return dataProvider;
	}

	public Color getTraceColor() {
		return traceColor;
	}

	public void setTraceColor(Color traceColor) {
		this.traceColor = traceColor;
		repaint();
		repaintLegend();
	}

	public TraceType getTraceType() {
		return traceType;
	}

	public void setTraceType(TraceType traceType) {
		this.traceType = traceType;
		repaint();
		repaintLegend();
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
		repaint();
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
		repaint();
		repaintLegend();
	}

	public int getPointSize() {
		return pointSize;
	}

	public void setPointSize(int pointSize) {
		this.pointSize = pointSize;
		repaint();
	}

	public void setAntiAliasing(boolean antiAliasing) {
		this.antiAliasing = antiAliasing;
		repaint();
	}

	public void setXYGraph(XYGraph xyGraph) {
		this.xyGraph = xyGraph;
	}

	public void setAreaAlpha(int areaAlpha) {
		this.areaAlpha = areaAlpha;
	}

	public void setBaseLine(BaseLine baseLine) {
		this.baseLine = baseLine;
	}

	public void setDrawYErrorInArea(boolean drawYErrorInArea) {
		this.drawYErrorInArea = drawYErrorInArea;
	}

	public void setErrorBarCapWidth(int errorBarCapWidth) {
		this.errorBarCapWidth = errorBarCapWidth;
	}

	public void setErrorBarColor(Color errorBarColor) {
		this.errorBarColor = errorBarColor;
	}

	/**
	 * Error bars are never drawn in this stub, whatever this flag says; the library's Trace draws
	 * them at each sample when they are enabled.
	 */
	public void setErrorBarEnabled(boolean errorBarEnabled) {
		this.errorBarEnabled = errorBarEnabled;
	}

	public void setXErrorBarType(ErrorBarType xErrorBarType) {
		this.xErrorBarType = xErrorBarType;
	}

	public void setYErrorBarType(ErrorBarType yErrorBarType) {
		this.yErrorBarType = yErrorBarType;
	}

	private void repaintLegend() {
		Legend legend = xyGraph == null ? null : xyGraph.getLegendMap().get(yAxis);
		if (legend != null)
			legend.repaint();
	}
}
