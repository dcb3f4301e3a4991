/*
 * Keeps the marker's data values as the reference and derives pixels from them: constructors and
 * setters set xValue and yValue, axisRevalidated turns them into currentPosition, and paintFigure
 * lays out the pointer, the label and the arrow from currentPosition and the two offsets. The
 * label offset (x0, y0) is recomputed from (dx, dy) lazily, on the next paint after knowX0Y0 is
 * cleared. While the label is dragged, (dx, dy) are derived from the label instead. Drags,
 * restored x values and data arrivals all snap through findNearestSample.
 */
package com.jalsazo.graph.annotation;

import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.command.MovingMarkerAnnotationCommand;
import com.jalsazo.graph.dataProvider.SampleComparator;
import com.jalsazo.graph.dataProvider.SequencialBufferDataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.csstudio.swt.xygraph.Preferences;
import org.csstudio.swt.xygraph.dataprovider.IDataProvider;
import org.csstudio.swt.xygraph.dataprovider.IDataProviderListener;
import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.dataprovider.Sample;
import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.figures.IAxisListener;
import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Named marker on one sample of a trace: a round pointer on the sample, an info label with the
 * name and the sample's (x, y), and an arrow from the label to the pointer. (dx, dy) is the arrow
 * tail's offset from the pointer. (x0, y0) is the label centre's offset, derived from (dx, dy) so
 * that the tail touches a label edge. Dragging the pointer moves the marker along its trace from
 * sample to sample; dragging the label moves only the label. Each drag is recorded as a
 * MovingMarkerAnnotationCommand. A marker created without a trace is free: its pointer follows
 * the mouse anywhere in the plot area.
 */
public class MarkerAnnotation extends Figure implements IAxisListener, IDataProviderListener {

	/**
	 * Axes that convert between data values and pixels; setTrace replaces them with the trace's
	 * own.
	 */
	private Axis xAxis;
	private Axis yAxis;
	private String name;
	/** The trace the marker is snapped to; null for a free marker. */
	private Trace trace;
	/**
	 * Set from outside; MoveRecorder reads it when a drag is released, so it must be set by then.
	 */
	private XYGraphExt xyGraphExt;

	/** Absolute pixel position of the pointer, in the coordinates of the xyGraphExt. */
	private Point currentPosition;
	/** Data values of the pointer. Pixels are always derived from these after the axes change. */
	private double xValue;
	private double yValue;
	/**
	 * The sample the marker points to; null while a snapped marker waits for data, and for a free
	 * marker.
	 */
	private ISample currentSnappedSample;

	private Color annotationColor;

	private Figure pointer;
	private Label infoLabel;

	/**
	 * Default tail offset: 40 px right of the pointer and 40 px above it, since y grows downward.
	 */
	private double dx = 40;
	private double dy = -40;
	/**
	 * Label centre offset from the pointer in pixels; valid only while knowX0Y0 is true.
	 */
	private double x0, y0;
	/**
	 * False means the next paint derives x0 and y0 from dx and dy; changes to the text, the font
	 * or the offset clear it.
	 */
	private boolean knowX0Y0 = false;
	/** True between addNotify and removeNotify, while the axis and data listeners are registered. */
	private boolean listening;

	/**
	 * Half the pointer's side in pixels, and also how far from the sample the arrow tip stops.
	 */
	public static final int POINT_SIZE = 6;
	private final static int ARROW_LINE_LENGTH = 12;

	/**
	 * Marker snapped to the given trace, on its axes.
	 */
	public MarkerAnnotation(String name, Trace trace) {
		// A null trace throws here, so free markers use the four-argument constructor.
		this(name, trace.getXAxis(), trace.getYAxis(), trace);
	}

	/**
	 * Marker on the given axes. With a trace it is snapped to the trace sample nearest the middle
	 * of the x range; with null it is free and sits in the middle of both ranges.
	 */
	public MarkerAnnotation(String name, Axis xAxis, Axis yAxis, Trace trace) {
		this.name = name;
		this.xAxis = xAxis;
		this.yAxis = yAxis;
		this.trace = trace;
		annotationColor = ColorConstants.black;

		infoLabel = new Label();
		infoLabel.setBorder(new LineBorder(ColorConstants.black, 1));
		infoLabel.setOpaque(true);
		infoLabel.setBackgroundColor(ColorConstants.white);
		infoLabel.setCursor(Cursors.SIZEALL);
		// One listener object handles both press and drag, so the drag can read the location saved
		// on press.
		LabelDragger labelDragger = new LabelDragger();
		infoLabel.addMouseListener(labelDragger);
		infoLabel.addMouseMotionListener(labelDragger);
		pointer = new Pointer();
		// The label is added before the pointer, so the pointer is painted over it and gets the
		// mouse first where they overlap.
		add(infoLabel);
		add(pointer);

		// Needs the axes to be set already, since it reads their ranges.
		updateToDefaultPosition();
	}

	/**
	 * Middle of both axis ranges, then snapped to the nearest sample when there is a trace.
	 */
	private void updateToDefaultPosition() {
		// Example: an x range of 0 to 10 gives xValue 5; the pixels then follow from the axes.
		xValue = (xAxis.getRange().getLower() + xAxis.getRange().getUpper()) / 2;
		yValue = (yAxis.getRange().getLower() + yAxis.getRange().getUpper()) / 2;
		currentPosition = new Point(xAxis.getValuePosition(xValue, false), yAxis.getValuePosition(yValue, false));
		// Cleared first, so a marker whose trace has no samples stays in the middle with no
		// sample.
		currentSnappedSample = null;
		snapToXValue(xValue);
		updateInfoLableText();
	}

	/**
	 * Snaps to the trace sample whose x is nearest the given x. With no trace or no samples the
	 * marker stays where it is; dataChanged snaps it once samples arrive.
	 */
	private void snapToXValue(double x) {
		ISample sample = findNearestSample(x);
		if (sample != null) {
			setCurrentSnappedSample(sample, false);
		}
	}

	/**
	 * Searches the samples the trace shows (the resampled data). Like the mouse-over readout,
	 * the search runs on a copy, which is sorted by x unless the x axis is a time axis.
	 */
	private ISample findNearestSample(double x) {
		// A free marker, or a trace with any other data provider, yields no sample, so nothing
		// snaps.
		if (trace == null || !(trace.getDataProvider() instanceof SequencialBufferDataProvider)) {
			return null;
		}
		SequencialBufferDataProvider dataProvider = (SequencialBufferDataProvider) trace.getDataProvider();
		// The sort works on this copy, so the provider's own list keeps its order.
		List<ISample> traceData = new ArrayList<ISample>(dataProvider.getTraceData());
		if (traceData.isEmpty()) {
			return null;
		}
		SampleComparator comparator = new SampleComparator();
		if (!trace.getXAxis().isDateEnabled()) {
			Collections.sort(traceData, comparator);
		}
		// Example, with samples at x 1, 3 and 7 and x = 4: position is -3, so the insertion point
		// is 2.
		int position = Collections.binarySearch(traceData, new Sample(x, 0), comparator);
		if (position >= 0) {
			return traceData.get(position);
		}
		// -(insertion point) - 1: the neighbours are at insertion point - 1 and insertion point.
		int insertionPoint = -position - 1;
		// Before the first sample: clamp to it rather than look past the start of the list.
		if (insertionPoint == 0) {
			return traceData.get(0);
		}
		// Past the last sample: the last one is the nearest.
		if (insertionPoint == traceData.size()) {
			return traceData.get(traceData.size() - 1);
		}
		ISample before = traceData.get(insertionPoint - 1);
		ISample after = traceData.get(insertionPoint);
		// Ties go to the earlier sample. With samples at x 3 and 7 and x = 5 the distances are 2
		// and 2, so x 3 wins; with x = 4 they are 1 and 3, so x 3 wins again.
		return (x - before.getXValue() <= after.getXValue() - x) ? before : after;
	}

	@Override
	public boolean containsPoint(int x, int y) {
		// Only the pointer and the label take the mouse, so the rest of the plot area stays free.
		return pointer.containsPoint(x, y) || infoLabel.containsPoint(x, y);
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		if (Preferences.useAdvancedGraphics()) {
			graphics.setAntialias(SWT.ON);
		}
		// Colours are set on every paint, so setAnnotationColor only needs a repaint.
		pointer.setForegroundColor(annotationColor);
		infoLabel.setForegroundColor(annotationColor);
		graphics.setForegroundColor(annotationColor);

		// The pointer is centred on the sample, 2 * POINT_SIZE wide.
		pointer.setBounds(new Rectangle(currentPosition.x - POINT_SIZE, currentPosition.y - POINT_SIZE,
				POINT_SIZE * 2, POINT_SIZE * 2));

		// The preferred size follows the current text and font, which is why the offsets are
		// re-derived after either changes.
		Dimension size = infoLabel.getPreferredSize();
		// Must run before the label bounds below, which read x0 and y0.
		updateX0Y0Fromdxdy(size);
		// The label is centred on the pointer plus (x0, y0). Example: pointer (100, 200), offset
		// (50, -50) and size 60 by 20 put the label's corner at (120, 140).
		infoLabel.setBounds(new Rectangle((int) (currentPosition.x + x0 - size.width / 2),
				(int) (currentPosition.y + y0 - size.height / 2), size.width, size.height));

		// Arrow from the tail (dx, dy) to the pointer edge, with two heads ARROW_LINE_LENGTH long at
		// ±PI/9 (20 degrees) around the shaft.
		if (dx != 0 || dy != 0) {
			// angle points from the pointer toward the tail: dx=40, dy=-40 gives -PI/4, so the tip
			// is at (+4, -4), since 6 * 0.707 truncates to 4.
			double angle = Math.atan2(dy, dx);
			int tipX = currentPosition.x + (int) (POINT_SIZE * Math.cos(angle));
			int tipY = currentPosition.y + (int) (POINT_SIZE * Math.sin(angle));
			// The shaft runs from the tail to the tip, and the tip sits on the pointer's circle,
			// not at its centre.
			graphics.drawLine(currentPosition.x + (int) dx, currentPosition.y + (int) dy, tipX, tipY);
			// The head strokes start on the tail's side of the tip, so they fold back along the
			// shaft and meet at the tip.
			graphics.drawLine(tipX + (int) (ARROW_LINE_LENGTH * Math.cos(angle + Math.PI / 9)),
					tipY + (int) (ARROW_LINE_LENGTH * Math.sin(angle + Math.PI / 9)), tipX, tipY);
			graphics.drawLine(tipX + (int) (ARROW_LINE_LENGTH * Math.cos(angle - Math.PI / 9)),
					tipY + (int) (ARROW_LINE_LENGTH * Math.sin(angle - Math.PI / 9)), tipX, tipY);
		}
	}

	/**
	 * Puts the label centre on the line from the pointer through the tail, so the tail touches a
	 * label edge. Order: bottom, top, right, left edge. Example: dx=40, dy=-40, w=60, h=20 gives
	 * y0=-50, x0=50, accepted by the first test. If no candidate passes, the last one tried stays.
	 * The method only runs while knowX0Y0 is false.
	 */
	private void updateX0Y0Fromdxdy(Dimension size) {
		// Runs once per invalidation; LabelDragger sets the flag itself, so a dragged label is not
		// moved back.
		if (!knowX0Y0) {
			knowX0Y0 = true;
			// Integer halves: an odd height of 21 counts as 10.
			int h = size.height;
			int w = size.width;
			if (dy != 0) {
				// The centre lies half a height past the tail along y, and x0 follows from the
				// slope dx/dy, so the centre stays on the line from the pointer through the tail.
				y0 = dy - (h / 2);
				x0 = (dx / dy) * y0;
				// Accepted when the tail lies between the pointer and the centre on both axes and
				// within the label's width.
				if (new Range(0, x0).inRange(dx)
						&& new Range(0, y0).inRange(dy)
						&& new Range(x0 - (w / 2), x0 + (w / 2)).inRange(dx))
					return;

				y0 = dy + (h / 2);
				x0 = (dx / dy) * y0;
				if (new Range(0, x0).inRange(dx)
						&& new Range(0, y0).inRange(dy)
						&& new Range(x0 - (w / 2), x0 + (w / 2)).inRange(dx))
					return;
			}
			// Reached when dy is zero or both y candidates fail; a horizontal tail can only touch
			// a side edge.
			if (dx != 0) {
				x0 = dx + (w / 2);
				y0 = (dy / dx) * x0;
				if (new Range(0, x0).inRange(dx)
						&& new Range(0, y0).inRange(dy)
						&& new Range(y0 - (h / 2), y0 + (h / 2)).inRange(dy))
					return;

				x0 = dx - (w / 2);
				y0 = (dy / dx) * x0;
				if (new Range(0, x0).inRange(dx)
						&& new Range(0, y0).inRange(dy)
						&& new Range(y0 - (h / 2), y0 + (h / 2)).inRange(dy))
					return;
			}
		}
	}

	/**
	 * Inverse of updateX0Y0Fromdxdy: derives the tail from a label centre moved by the user.
	 * Candidates and acceptance tests mirror that method. A zero y0 or x0 zeroes dy or dx.
	 */
	private void updatedxdyFromX0Y0() {
		// The same preferred size the paint uses, so the round trip matches: x0=50, y0=-50, w=60,
		// h=20 gives dy=-40 and dx=40.
		Dimension size = infoLabel.getPreferredSize();
		int h = size.height;
		int w = size.width;
		if (y0 != 0) {
			dy = y0 + (h / 2);
			dx = (x0 * dy) / y0;
			if (new Range(0, x0).inRange(dx)
					&& new Range(0, y0).inRange(dy)
					&& new Range(x0 - (w / 2), x0 + (w / 2)).inRange(dx))
				return;
			dy = y0 - (h / 2);
			dx = (x0 * dy) / y0;
			if (new Range(0, x0).inRange(dx)
					&& new Range(0, y0).inRange(dy)
					&& new Range(x0 - (w / 2), x0 + (w / 2)).inRange(dx))
				return;
		} else {
			// A label level with the pointer gives a horizontal tail, and x0 then sets dx below.
			dy = 0;
		}
		// Also reached when both y candidates fail, and then it overwrites the dx and dy they
		// left.
		if (x0 != 0) {
			dx = x0 - (w / 2);
			dy = (y0 * dx) / x0;
			if (new Range(0, x0).inRange(dx)
					&& new Range(0, y0).inRange(dy)
					&& new Range(y0 - (h / 2), y0 + (h / 2)).inRange(dy))
				return;

			dx = x0 + (w / 2);
			dy = (y0 * dx) / x0;
			if (new Range(0, x0).inRange(dx)
					&& new Range(0, y0).inRange(dy)
					&& new Range(y0 - (h / 2), y0 + (h / 2)).inRange(dy))
				return;
		} else {
			dx = 0;
		}
	}

	/**
	 * Name, the sample info when there is one, and (x, y) formatted by the axes. A new text
	 * changes the label size, so the label offset is recomputed from (dx, dy) on the next paint.
	 */
	private void updateInfoLableText() {
		// The leading spaces keep the text off the border.
		String info = " " + name;
		// An empty info string adds no line.
		if (currentSnappedSample != null && !currentSnappedSample.getInfo().equals("")) {
			info += "\n" + currentSnappedSample.getInfo();
		}
		info += "\n (" + format(xAxis, xValue) + ", "
				+ (Double.isNaN(yValue) ? "NaN" : format(yAxis, yValue)) + ")";
		infoLabel.setText(info);
		knowX0Y0 = false;
	}

	/**
	 * The axis' own format (a date on time axes). An invalid axis pattern shows the plain number
	 * instead of breaking the marker.
	 */
	private static String format(Axis axis, double value) {
		try {
			return axis.format(value);
		} catch (IllegalArgumentException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Moves the pointer to the given absolute position and takes its data values from the axes.
	 * With keepLablePosition the label stays put on screen, and (dx, dy) follow from it.
	 */
	public void setCurrentPosition(Point currentPosition, boolean keepLablePosition) {
		if (keepLablePosition) {
			// Uses the old position, so it must run before the assignment below: moving the
			// pointer from x 100 to 110 turns x0 = 50 into 40, which keeps the label in place.
			x0 += this.currentPosition.x - currentPosition.x;
			y0 += this.currentPosition.y - currentPosition.y;
			updatedxdyFromX0Y0();
		}
		this.currentPosition = currentPosition;
		// These values come from the rounded pixel, unlike the exact values of a snapped sample.
		xValue = xAxis.getPositionValue(currentPosition.x, false);
		yValue = yAxis.getPositionValue(currentPosition.y, false);
		// This also clears knowX0Y0, so after a kept label the next paint re-derives x0 and y0
		// from the (dx, dy) just computed.
		updateInfoLableText();
		repaint();
	}

	/**
	 * Attaches the marker to the given sample; it points to the sample's value until it is moved.
	 */
	public void setCurrentSnappedSample(ISample currentSnappedSample, boolean keepLabelPosition) {
		this.currentSnappedSample = currentSnappedSample;
		// The pixels come from the sample through the current axes.
		Point newPosition = new Point(xAxis.getValuePosition(currentSnappedSample.getXValue(), false),
				yAxis.getValuePosition(currentSnappedSample.getYValue(), false));
		if (keepLabelPosition) {
			// Same rule as in setCurrentPosition: the shift uses currentPosition before it is
			// replaced.
			x0 += currentPosition.x - newPosition.x;
			y0 += currentPosition.y - newPosition.y;
			updatedxdyFromX0Y0();
		}
		currentPosition = newPosition;
		// The data values come from the sample, not from the rounded pixels.
		xValue = currentSnappedSample.getXValue();
		yValue = currentSnappedSample.getYValue();
		updateInfoLableText();
		repaint();
	}

	/**
	 * Snaps to the trace's sample at the given x (the nearest one), as saved in the graph state.
	 * Without samples yet, the x is kept and the marker snaps when the trace gets data.
	 */
	public void setSnappedValue(double x) {
		xValue = x;
		currentSnappedSample = null;
		snapToXValue(x);
	}

	/**
	 * Snaps the marker to another trace and moves it onto that trace's axes, at the sample nearest
	 * its current x.
	 */
	public void setTrace(Trace trace) {
		// The listeners move from the old axes and provider to the new ones; without the
		// unregister they would stay on the old trace.
		boolean wasListening = listening;
		if (wasListening) {
			unregisterListeners();
		}
		this.trace = trace;
		// A null trace throws here, so setTrace cannot make a marker free.
		xAxis = trace.getXAxis();
		yAxis = trace.getYAxis();
		if (wasListening) {
			registerListeners();
		}
		// Snaps by the current x; on a trace without samples the marker keeps its previous sample.
		snapToXValue(xValue);
		repaint();
	}

	public Trace getTrace() {
		return trace;
	}

	public void setxyGraph(XYGraphExt xyGraphExt) {
		this.xyGraphExt = xyGraphExt;
	}

	public void setdxdy(double dx, double dy) {
		this.dx = dx;
		this.dy = dy;
		// Forces the label centre to be re-derived from the new tail offset on the next paint.
		knowX0Y0 = false;
		repaint();
	}

	public double getDx() {
		return dx;
	}

	public double getDy() {
		return dy;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		updateInfoLableText();
		repaint();
	}

	/**
	 * @return the current position of the pointer. It is in the <strong>absolute</strong>
	 * coordinates of the xyGraphExt.
	 */
	public Point getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * @return the sample the marker points to, or null while it has none.
	 */
	public ISample getCurrentSnappedSample() {
		return currentSnappedSample;
	}

	public Color getAnnotationColor() {
		return annotationColor;
	}

	public void setAnnotationColor(Color annotationColor) {
		this.annotationColor = annotationColor;
		repaint();
	}

	public Axis getXAxis() {
		return xAxis;
	}

	/** A marker with a trace is <strong>snapped</strong> to its samples; without one it is free. */
	public boolean isFree() {
		return trace == null;
	}

	@Override
	public void setFont(Font f) {
		super.setFont(f);
		// The label measures its text with its own font, so its size is recomputed.
		infoLabel.setFont(f);
		knowX0Y0 = false;
	}

	/**
	 * Listens to its axes and to its trace's data only while it is in the plot area, so a marker
	 * that was never added (a cancelled dialog) leaves no listener behind.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		registerListeners();
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		unregisterListeners();
	}

	private void registerListeners() {
		// The flag is set first, so setTrace knows to move the listeners.
		listening = true;
		xAxis.addListener(this);
		yAxis.addListener(this);
		if (trace != null) {
			trace.getDataProvider().addDataProviderListener(this);
		}
	}

	private void unregisterListeners() {
		listening = false;
		xAxis.removeListenr(this);
		yAxis.removeListenr(this);
		if (trace != null && trace.getDataProvider() instanceof SequencialBufferDataProvider) {
			((SequencialBufferDataProvider) trace.getDataProvider()).removeDataProviderListener(this);
		}
	}

	// =============================================================
	// IAxisListener Interface
	// =============================================================

	public void axisRevalidated(Axis axis) {
		// If is visible, it was not waiting for revalidation
		if (isVisible() && xyGraphExt != null) {
			// The figure covers the plot's client area, so the pointer and the label can sit
			// anywhere on it.
			setBounds(xyGraphExt.getPlotArea().getClientArea());
		}
		// The pixel position is recomputed from the data values, so the marker stays on its
		// sample after the axes rescale.
		currentPosition = new Point(xAxis.getValuePosition(xValue, false), yAxis.getValuePosition(yValue, false));
	}

	public void axisRangeChanged(Axis axis, Range old_range, Range new_range) {
	}

	public void axisForegroundColorChanged(Axis axis, Color oldColor, Color newColor) {
	}

	public void axisTitleChanged(Axis axis, String oldTitle, String newTitle) {
	}

	public void axisAutoScaleChanged(Axis axis, boolean oldAutoScale, boolean newAutoScale) {
	}

	public void axisLogScaleChanged(Axis axis, boolean old, boolean logScale) {
	}

	// =============================================================
	// IDataProviderListener Interface
	// =============================================================

	/**
	 * A marker that has no sample yet (restored before its trace had data) snaps to its saved x
	 * once samples arrive. A snapped marker keeps its sample's values even when the sample leaves
	 * the buffer.
	 */
	public void dataChanged(IDataProvider dataProvider) {
		// Acts only while no sample is held, so new data never moves a snapped marker.
		if (currentSnappedSample == null && trace != null) {
			snapToXValue(xValue);
		}
	}

	/**
	 * Pointer on the sample. Dragging it moves the marker along the trace: the mouse x picks the
	 * nearest sample. A free marker follows the mouse.
	 */
	class Pointer extends Figure {

		/**
		 * SIZEWE fits the drag, which uses only the mouse x for a snapped marker.
		 */
		public Pointer() {
			setCursor(Cursors.SIZEWE);
			PointerDragger pointerDragger = new PointerDragger();
			addMouseMotionListener(pointerDragger);
			addMouseListener(pointerDragger);
		}

		@Override
		protected void paintClientArea(Graphics graphics) {
			super.paintClientArea(graphics);
			if (Preferences.useAdvancedGraphics()) {
				graphics.setAntialias(SWT.ON);
			}
			// A circle inset 1 px, so its edge is not clipped by the bounds.
			Rectangle r = getClientArea().getCopy().shrink(1, 1);
			// drawOval covers width + 1 pixels, hence the -1.
			graphics.drawOval(r.x, r.y, r.width - 1, r.height - 1);
		}
	}

	class PointerDragger extends MoveRecorder {
		public void mouseDragged(MouseEvent me) {
			if (isFree()) {
				setCurrentPosition(me.getLocation(), false);
			} else {
				// The mouse x becomes a data value and then the nearest sample; the mouse y is
				// ignored.
				ISample sample = findNearestSample(xAxis.getPositionValue(me.getLocation().x, false));
				// Updating only on a new sample stops a drag within one sample from repainting.
				if (sample != null && sample != currentSnappedSample) {
					setCurrentSnappedSample(sample, false);
				}
			}
			// Consumed so the plot area does not also handle the drag.
			me.consume();
		}
	}

	/**
	 * Dragging the label moves only the label; the pointer stays on its sample and (dx, dy)
	 * follow from the label's new centre.
	 */
	class LabelDragger extends MoveRecorder {
		private Point lastLocation;

		public void mousePressed(MouseEvent me) {
			// Deltas are taken between drag events, so the label moves by the mouse's own steps.
			lastLocation = me.getLocation();
			super.mousePressed(me);
		}

		public void mouseDragged(MouseEvent me) {
			Point location = me.getLocation();
			// Example: a drag from (300, 200) to (310, 195) adds 10 to x0 and -5 to y0.
			x0 += location.x - lastLocation.x;
			y0 += location.y - lastLocation.y;
			lastLocation = location;
			// Marked as known, so paintFigure keeps this offset instead of re-deriving it from
			// (dx, dy).
			knowX0Y0 = true;
			updatedxdyFromX0Y0();
			repaint();
			me.consume();
		}
	}

	/**
	 * Records a drag: the state before it on press, the state after it on release, and then
	 * hands the command to the graph's operations manager for undo and redo.
	 */
	abstract class MoveRecorder extends MouseMotionListener.Stub implements MouseListener {
		/**
		 * Non-null only between a recorded press and its release.
		 */
		private MovingMarkerAnnotationCommand command;

		public void mousePressed(MouseEvent me) {
			// Consumed even when nothing is recorded, so the press is not passed on to the plot.
			me.consume();
			// A snapped marker whose trace has no sample yet cannot move, so nothing is recorded.
			if (!isFree() && currentSnappedSample == null)
				return;
			// setCurrentPosition replaces currentPosition rather than mutating it, so the saved
			// point keeps its old coordinates.
			command = new MovingMarkerAnnotationCommand(MarkerAnnotation.this);
			if (isFree())
				command.setBeforeMovePosition(currentPosition);
			else
				command.setBeforeMoveSnappedSample(currentSnappedSample);
			// The offset is saved too, since a label drag changes only dx and dy.
			command.setBeforeDxDy(dx, dy);
		}

		public void mouseReleased(MouseEvent me) {
			// A press that recorded nothing, or a second release, adds no command.
			if (command == null)
				return;
			if (isFree())
				command.setAfterMovePosition(currentPosition);
			else
				command.setAfterMoveSnappedSample(currentSnappedSample);
			command.setAfterDxDy(dx, dy);
			// Needs xyGraphExt to be set by this point.
			xyGraphExt.getOperationsManager().addCommand(command);
			// Cleared so that the next press starts a new command.
			command = null;
			me.consume();
		}

		public void mouseDoubleClicked(MouseEvent me) {
		}
	}
}
