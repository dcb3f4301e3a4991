// Part of a stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves.
package org.csstudio.swt.xygraph.figures;

import org.csstudio.swt.xygraph.dataprovider.IDataProvider;
import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/**
 * A named mark at a data position: a small label with an arrow to the position. Dragging the
 * label moves the label; dragging the arrow's point moves the position (along the trace when the
 * annotation is snapped to one). It is added with XYGraph.addAnnotation; the plot area gives it
 * its client area as bounds, and only the label and the point catch the mouse.
 */
public class Annotation extends Figure {

	private static final int PAD = 3, HIT = 5, ARROW = 6;

	private final String name;
	private final Axis xAxis, yAxis;
	private final Trace trace;
	private double xValue, yValue;
	/** Offset of the label's top-left corner from the position, in pixels. */
	private int dx = 20, dy = -50;
	private Point grab;
	private boolean draggingLabel;

	/** A free annotation in the middle of the axes' current ranges. */
	public Annotation(String name, Axis xAxis, Axis yAxis) {
		this(name, xAxis, yAxis, null);
	}

	/** An annotation snapped to the trace: on its sample nearest the middle of the X range. */
	public Annotation(String name, Trace trace) {
		this(name, trace.getXAxis(), trace.getYAxis(), trace);
	}

	private Annotation(String name, Axis xAxis, Axis yAxis, Trace trace) {
		this.name = name;
		this.xAxis = xAxis;
		this.yAxis = yAxis;
		this.trace = trace;
		xValue = middle(xAxis);
		yValue = middle(yAxis);
		snap();
		DragHandler handler = new DragHandler();
		addMouseListener(handler);
		addMouseMotionListener(handler);
	}

	private static double middle(Axis axis) {
		Range r = axis.getRange();
		if (axis.isLogScaleEnabled() && r.getLower() > 0 && r.getUpper() > 0)
			return Math.sqrt(r.getLower() * r.getUpper());
		return (r.getLower() + r.getUpper()) / 2;
	}

	/** For a snapped annotation, moves the position onto the trace sample nearest in x. */
	private void snap() {
		IDataProvider provider = trace == null ? null : trace.getDataProvider();
		if (provider == null)
			return;
		ISample nearest = null;
		for (int i = 0; i < provider.getSize(); i++) {
			ISample s = provider.getSample(i);
			if (!Double.isNaN(s.getYValue())
					&& (nearest == null || Math.abs(s.getXValue() - xValue) < Math.abs(nearest.getXValue() - xValue)))
				nearest = s;
		}
		if (nearest != null) {
			xValue = nearest.getXValue();
			yValue = nearest.getYValue();
		}
	}

	public String getName() {
		return name;
	}

	public Axis getXAxis() {
		return xAxis;
	}

	public Axis getYAxis() {
		return yAxis;
	}

	/** The trace it is snapped to, or null for a free annotation. */
	public Trace getTrace() {
		return trace;
	}

	private Point position() {
		return new Point(xAxis.getValuePosition(xValue, false), yAxis.getValuePosition(yValue, false));
	}

	private String text() {
		return name + "\n(" + format(xAxis, xValue) + ", " + format(yAxis, yValue) + ")";
	}

	private static String format(Axis axis, double value) {
		try {
			return axis.format(value);
		} catch (RuntimeException e) {
			// An invalid user pattern: show the plain number.
			return String.valueOf(value);
		}
	}

	private Font font() {
		Font font = getFont();
		return font != null ? font : Display.getDefault().getSystemFont();
	}

	private Rectangle labelBounds(Point p) {
		Dimension size = FigureUtilities.getTextExtents(text(), font()).expand(2 * PAD, 2 * PAD);
		return new Rectangle(p.x + dx, p.y + dy, size.width, size.height);
	}

	@Override
	public boolean containsPoint(int x, int y) {
		Point p = position();
		return labelBounds(p).contains(x, y) || Math.abs(x - p.x) <= HIT && Math.abs(y - p.y) <= HIT;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		Point p = position();
		Rectangle label = labelBounds(p);
		graphics.setFont(font());
		graphics.setForegroundColor(trace != null ? trace.getTraceColor() : yAxis.getForegroundColor());
		// The arrow runs from the label's nearest corner to the position.
		Point from = new Point(p.x < label.getCenter().x ? label.x : label.right() - 1,
				p.y < label.getCenter().y ? label.y : label.bottom() - 1);
		graphics.drawLine(from, p);
		double angle = Math.atan2(from.y - p.y, from.x - p.x);
		for (double side : new double[] { -0.4, 0.4 })
			graphics.drawLine(p.x, p.y, p.x + (int) Math.round(ARROW * Math.cos(angle + side)),
					p.y + (int) Math.round(ARROW * Math.sin(angle + side)));
		graphics.setBackgroundColor(ColorConstants.white);
		graphics.fillRectangle(label);
		graphics.drawRectangle(label.x, label.y, label.width - 1, label.height - 1);
		graphics.setForegroundColor(ColorConstants.black);
		graphics.drawText(text(), label.x + PAD, label.y + PAD);
	}

	private final class DragHandler extends MouseMotionListener.Stub implements MouseListener {

		@Override
		public void mousePressed(MouseEvent me) {
			if (me.button != 1)
				return;
			Point p = position();
			draggingLabel = labelBounds(p).contains(me.x, me.y);
			grab = new Point(me.x - p.x - dx, me.y - p.y - dy);
			// Consuming the press makes Draw2D send the drag and release here.
			me.consume();
		}

		@Override
		public void mouseDragged(MouseEvent me) {
			if (grab == null)
				return;
			if (draggingLabel) {
				Point p = position();
				dx = me.x - p.x - grab.x;
				dy = me.y - p.y - grab.y;
			} else {
				xValue = xAxis.getPositionValue(me.x, false);
				yValue = yAxis.getPositionValue(me.y, false);
				snap();
			}
			repaint();
		}

		@Override
		public void mouseReleased(MouseEvent me) {
			grab = null;
		}

		@Override
		public void mouseDoubleClicked(MouseEvent me) {
		}
	}
}
