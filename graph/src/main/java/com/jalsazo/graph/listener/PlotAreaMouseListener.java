/*
 * Handles mouse input on the graph's plot area: hovering snaps to nearby trace samples and shows
 * them in a mouse-over annotation, press-and-drag pans every axis, double-click zooms in, and a
 * one-shot cursor-zoom mode narrows the primary x axis. mouseMoved runs locateTraces, which
 * rebuilds dataLinePointMap through findClosestPoint, and that map then drives the annotation.
 * mousePressed records start and each axis range, and mouseDragged sets end and calls pan(), which
 * shifts the axes from those recorded ranges, so panning depends on a prior press. zoomInOut
 * centres on start, which is set by move, press or double-click, and the wheel listener reuses it.
 */
package com.jalsazo.graph.listener;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.CursorAnnotation;
import com.jalsazo.graph.annotation.MouseOverAnnotation;
import com.jalsazo.graph.constant.CustomZoom;
import com.jalsazo.graph.dataProvider.SampleComparator;
import com.jalsazo.graph.dataProvider.SequencialBufferDataProvider;
import com.jalsazo.graph.graphDataLine.IDataLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.dataprovider.Sample;
import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.figures.PlotArea;
import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.csstudio.swt.xygraph.undo.ZoomType;
import org.csstudio.swt.xygraph.util.XYGraphMediaFactory;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("restriction")
public class PlotAreaMouseListener extends MouseMotionListener.Stub implements MouseListener {

	static Logger logger = LoggerFactory.getLogger(PlotAreaMouseListener.class);

	/**
	 * One-shot mode: mousePressed acts on CURSOR_ZOOM and then resets it to NONE, so it applies to
	 * a single press.
	 */
	private CustomZoom customeZoom = CustomZoom.NONE;
	private final Cursor grabbing;
	XYGraphExt xyGraphExt;
	/**
	 * start is the last move, press or double-click location and end is the latest drag location;
	 * pan measures the drag as the difference between them.
	 */
	private Point start, end;
	/**
	 * Filled at press in the same order as getXAxisList/getYAxisList; pan offsets from these
	 * rather than from the current ranges, so successive drag events do not add up.
	 */
	private final List<Range> xAxisStartRangeList;
	private final List<Range> yAxisStartRangeList;
	/**
	 * Maps each visible data line to its snapped sample; it is cleared and rebuilt on every mouse
	 * move.
	 */
	private Map<IDataLine, ISample> dataLinePointMap;
	MouseOverAnnotation mouseOverAnnotation;
	PolylineConnection arrowlineConnection;
	/**
	 * Snap radius in pixels, compared against the straight-line pixel distance.
	 */
	private int mouseSensitiveLength = 5;

	private final PlotArea plotArea;

	/**
	 * Scratch copy of one trace's samples, cleared for each data line so it can be sorted and
	 * searched without touching the provider's list.
	 */
	ArrayList<ISample> tempSampleList;
	/**
	 * Pointer position in data units of the trace currently being examined; findClosestPoint
	 * compares candidate x values against it.
	 */
	private ISample mousePointerSample;
	long currentTime;

	public PlotAreaMouseListener(XYGraphExt xyGraphExt) {
		if (xyGraphExt == null) {
			throw new IllegalArgumentException();
		}

		dataLinePointMap = new HashMap<IDataLine, ISample>();
		this.xyGraphExt = xyGraphExt;
		plotArea = this.xyGraphExt.getPlotArea();
		tempSampleList = new ArrayList<ISample>();

		grabbing = XYGraphMediaFactory.getCursor(XYGraphMediaFactory.CURSOR_TYPE.GRABBING);

		xAxisStartRangeList = new ArrayList<Range>();
		yAxisStartRangeList = new ArrayList<Range>();
	}

	public CustomZoom getCustomeZoom() {
		return customeZoom;
	}

	public void setCustomZoom(CustomZoom customeZoom) {
		this.customeZoom = customeZoom;
	}

	/**
	 * Appends the annotation as the last child so it paints above the other plot figures;
	 * mouseMoved calls this lazily on the first snap.
	 */
	protected void initFields() {
		mouseOverAnnotation = new MouseOverAnnotation();
		plotArea.add(mouseOverAnnotation, plotArea.getChildren().size());
	}

	/**
	 * Moving the annotation back to the end keeps it drawn above figures added after it.
	 */
	public void reOrderFigure() {
		if (mouseOverAnnotation == null)
			return;
		plotArea.getChildren().remove(mouseOverAnnotation);
		plotArea.add(mouseOverAnnotation, plotArea.getChildren().size());
	}

	private void locateTraces(Point location) {
		List<IDataLine> dataLineList = xyGraphExt.getDataLineList();
		dataLinePointMap.clear();
		SampleComparator comparator = new SampleComparator();
		Trace trace = null;
		SequencialBufferDataProvider dataProvider = null;
		LinkedList<ISample> traceData = null;
		double xPositionValue, yPositionValue;
		int resultPosition;
		ISample sample1, sample2;
		for (IDataLine dataLine : dataLineList) {
			if (!dataLine.isVisible())
				continue;
			sample1 = null;
			sample2 = null;
			tempSampleList.clear();
			trace = dataLine.getTrace();
			dataProvider = (SequencialBufferDataProvider) trace.getDataProvider();
			if (dataProvider.getSize() <= 0)
				continue;
			xPositionValue = trace.getXAxis().getPositionValue(location.x, false);
			yPositionValue = trace.getYAxis().getPositionValue(location.y, false);

			mousePointerSample = new Sample(xPositionValue, yPositionValue);
			traceData = dataProvider.getTraceData();

			tempSampleList.ensureCapacity(traceData.size());
			tempSampleList.addAll(traceData);
			// time axis data is expected to be already in order
			if (!trace.getXAxis().isDateEnabled())
				Collections.sort(tempSampleList, comparator);
			// On a miss, binarySearch returns -(insertionPoint)-1, so -3 becomes 3 and then 2, the
			// insertion point; an insertion point equal to the size (pointer past the last sample)
			// steps back to the last sample.
			resultPosition = Collections.binarySearch(tempSampleList, mousePointerSample, comparator);
			if (resultPosition < 0) {
				resultPosition = Math.abs(resultPosition);
				resultPosition--;
				if (resultPosition == traceData.size()) {
					resultPosition--;
				}

			}
			// The sample at the match or insertion point, right of the pointer on a miss.
			sample2 = tempSampleList.get(resultPosition);
			if (resultPosition > 0)
				sample1 = tempSampleList.get(resultPosition - 1);

			// The left neighbour is tried only when the right-hand candidate is not accepted.
			boolean pointFound = findClosestPoint(location, dataLine, sample2);
			if (!pointFound)
				findClosestPoint(location, dataLine, sample1);
		}
	}

	/**
	 * Converts the sample to pixels and accepts it only within mouseSensitiveLength of the
	 * pointer. When the map is empty, the sample is stored but false is returned, so the caller
	 * still tries the left neighbour. When the map is not empty, the sample is stored only if its
	 * x distance to the pointer is smaller than that of at least one stored sample. Example:
	 * pointer x 10 and a stored sample at 7 (diff 3); a candidate at 11 (diff 1) is stored.
	 */
	private boolean findClosestPoint(Point location, IDataLine dataLine, ISample sample) {
		boolean findPoint = false;
		if (sample == null)
			return findPoint;
		Trace trace = dataLine.getTrace();
		int xDataPosition = trace.getXAxis().getValuePosition(sample.getXValue(), false);
		int yDataposition = trace.getYAxis().getValuePosition(sample.getYValue(), false);
		int xDiff, yDiff;
		if (location.x > xDataPosition)
			xDiff = location.x - xDataPosition;
		else
			xDiff = xDataPosition - location.x;
		if (location.y > yDataposition)
			yDiff = location.y - yDataposition;
		else
			yDiff = yDataposition - location.y;
		// Example: xDiff 3 and yDiff 4 give a distance of 5, which is just inside the default
		// radius of 5.
		if (mouseSensitiveLength >= Math.sqrt(Math.pow(xDiff, 2) + Math.pow(yDiff, 2))) {
			if (dataLinePointMap.entrySet().size() != 0) {
				double diffDistance1, diffDistance2;
				for (Map.Entry<IDataLine, ISample> entry : dataLinePointMap.entrySet()) {
					diffDistance1 = Math.abs(mousePointerSample.getXValue() - sample.getXValue());
					diffDistance2 = Math.abs(mousePointerSample.getXValue() - entry.getValue().getXValue());
					if (diffDistance1 < diffDistance2) {
						findPoint = true;
						break;
					}
				}
				if (findPoint) {
					dataLinePointMap.put(dataLine, sample);
				}
			} else
				dataLinePointMap.put(dataLine, sample);
		}
		return findPoint;
	}

	public MouseOverAnnotation getMouseOverAnnotation() {
		return mouseOverAnnotation;
	}

	/**
	 * True when at least one cursor annotation exists.
	 */
	private boolean checkCursor() {
		boolean sufficientCursor = true;

		if (xyGraphExt.getCursorList().size() == 0)
			sufficientCursor = false;

		return sufficientCursor;

	}

	/**
	 * Finds the nearest cursor strictly left and strictly right of the click in pixels; a cursor
	 * at exactly the click x is ignored, and a missing side falls back to the current axis bound.
	 * Example: cursors at 100, 180 and 300 px with a click at 200 give 180 and 300. Only the
	 * primary x axis changes.
	 */
	private void performCursorZoom(MouseEvent me) {
		List<CursorAnnotation> cursorList = xyGraphExt.getCursorList();
		Point leftPoint = null;
		Point rightPoint = null;
		double leftPointerValue = 0d;
		double rightPointerValue = 0d;

		Point mouseLocation = me.getLocation();

		for (CursorAnnotation cursorAnnotation : cursorList) {

			Point cursorPoint = cursorAnnotation.getCurrentPosition();

			if (cursorPoint.x < mouseLocation.x) {
				if ((leftPoint == null) || ((mouseLocation.x - leftPoint.x) > (mouseLocation.x - cursorPoint.x))) {
					leftPoint = cursorPoint;
				}

			} else if (cursorPoint.x > mouseLocation.x) {
				if (rightPoint == null || rightPoint.x - mouseLocation.x > cursorPoint.x - mouseLocation.x) {

					rightPoint = cursorPoint;
				}
			}
		}

		Axis xAxis = xyGraphExt.primaryXAxis;

		if (leftPoint == null) {

			leftPointerValue = xAxis.getRange().getLower();
			rightPointerValue = rightPoint == null ? xAxis.getRange().getUpper() : xAxis.getPositionValue(rightPoint.x, false);

		} else if (rightPoint == null) {

			leftPointerValue = xAxis.getPositionValue(leftPoint.x, false);
			rightPointerValue = xAxis.getRange().getUpper();

		} else {
			leftPointerValue = xAxis.getPositionValue(leftPoint.x, false);
			rightPointerValue = xAxis.getPositionValue(rightPoint.x, false);
		}

		xAxis.setRange(leftPointerValue, rightPointerValue);

	}

	/**
	 * Uses the last hot sample of the first data line. Clicking right of that sample gives a
	 * window half the current width that ends at the sample, or starts at the lower bound if the
	 * sample lies in the first half. Otherwise it gives a half-width window centred on the click.
	 * Example: range 0..1000 with the last sample at 800 and a click at 300 gives 175..425, and a
	 * click at 900 gives 300..800.
	 */
	private void performCursorZoomWithoutMarker(MouseEvent me) {

		double halfSpan = 0d, lowerRange = 0d, upperRange = 0d, clickPositionTime = 0d;

		Point mouseLocation = me.getLocation();

		if (xyGraphExt.getDataLineList().isEmpty()) {
			return;
		}

		ISample sample = null;
		List<ISample> smapleList = xyGraphExt.getDataLineList().get(0).getTrace().getHotSampleList();

		if (smapleList == null) {
			return;
		}
		// Holds the list's monitor so the emptiness check and the read of the last element happen
		// together.
		synchronized (smapleList) {

			if (smapleList.isEmpty()) {
				return;
			}
			sample = smapleList.get(smapleList.size() - 1);
		}

		if (sample == null) {
			return;
		}

		Axis xAxis = xyGraphExt.primaryXAxis;

		clickPositionTime = xAxis.getPositionValue(mouseLocation.x, false);
		halfSpan = (xAxis.getRange().getUpper() - xAxis.getRange().getLower()) / 2d;

		double diffrence = 0d;
		// Stops narrowing once half the span is 100 axis units or less.
		if (halfSpan / 1000d <= 0.1) {
			return;
		}

		if (clickPositionTime > sample.getXValue()) {
			if (sample.getXValue() <= xAxis.getRange().getLower() + halfSpan) {
				lowerRange = xAxis.getRange().getLower();
				upperRange = xAxis.getRange().getLower() + halfSpan;
			} else {
				upperRange = sample.getXValue();
				lowerRange = upperRange - halfSpan;
			}

		} else {
			diffrence = halfSpan / 2d;
			lowerRange = clickPositionTime - diffrence;
			upperRange = clickPositionTime + diffrence;
		}

		xAxis.setRange(lowerRange, upperRange);

	}

	/**
	 * Also sets start, so wheel zoom centres on the last hover point. Every map entry writes to
	 * the same annotation, so with several snapped lines the one iterated last in HashMap order is
	 * shown.
	 */
	@Override
	public void mouseMoved(MouseEvent me) {
		start = me.getLocation();
		locateTraces(start);
		if (dataLinePointMap.size() > 0) {
			if (mouseOverAnnotation == null)
				initFields();
			for (Map.Entry<IDataLine, ISample> entry : dataLinePointMap.entrySet()) {
				final IDataLine dataLine = entry.getKey();
				if (dataLine.isVisible()) {
					mouseOverAnnotation.setDataLine(dataLine);
					mouseOverAnnotation.setCurrentSnappedSample(entry.getValue(), false);
					mouseOverAnnotation.setName(dataLine.getDataLineName());
					mouseOverAnnotation.setBounds(plotArea.getClientArea());
					mouseOverAnnotation.setVisible(true);
					mouseOverAnnotation.repaint();
				}
			}
		} else if (mouseOverAnnotation != null) {
			mouseOverAnnotation.setVisible(false);
		}
	}

	/**
	 * In cursor-zoom mode the press zooms and captures nothing for panning; otherwise, when no
	 * zoom tool is active, it snapshots the axis ranges for pan and shows the grabbing cursor.
	 */
	public void mousePressed(MouseEvent me) {
		start = me.getLocation();

		if (getCustomeZoom() == CustomZoom.CURSOR_ZOOM) {

			if (checkCursor())
				performCursorZoom(me);
			else {
				// if sufficient cursor is not available then we will
				// zoom in to the point selected
				performCursorZoomWithoutMarker(me);
			}

		} else if (xyGraphExt.getZoomType() == ZoomType.NONE) {
			xAxisStartRangeList.clear();
			yAxisStartRangeList.clear();
			for (Axis axis : xyGraphExt.getXAxisList()) {
				xAxisStartRangeList.add(axis.getRange());
			}
			for (Axis axis : xyGraphExt.getYAxisList()) {
				yAxisStartRangeList.add(axis.getRange());
			}
			xyGraphExt.getPlotArea().setCursor(grabbing);
		}
		setCustomZoom(CustomZoom.NONE);

	}

	/**
	 * Zooms in by 0.2 around the double-click point after a 10 ms display timer, only when no zoom
	 * tool is active.
	 */
	public void mouseDoubleClicked(MouseEvent me) {

		if (xyGraphExt.getZoomType() == ZoomType.NONE) {
			start = me.getLocation();
			end = new Point();
			Display.getCurrent().timerExec(10, new Runnable() {
				public void run() {
					zoomInOut(0.2);
				}
			});
		}
	}

	public void mouseReleased(MouseEvent me) {

		try {
			if (xyGraphExt.getZoomType() == ZoomType.NONE) {
				xyGraphExt.getPlotArea().setCursor(ZoomType.NONE.getCursor());

			}
		} catch (Exception ex) {
			logger.error("Mouse Release event failed!", ex);
		}

	}

	/**
	 * Pans only without an active zoom tool, then has the update manager process pending updates
	 * so the drag redraws immediately.
	 */
	public void mouseDragged(MouseEvent me) {

		try {
			if (xyGraphExt.getZoomType() == ZoomType.NONE) {
				end = me.getLocation();
				pan();
			}
			xyGraphExt.getUpdateManager().performUpdate();
		} catch (Exception ex) {
			logger.error("Mouse Drag event failed!", ex);
		}
	}

	/**
	 * The sign of factor selects the zoom type held while the axes change (zero keeps NONE), and
	 * the type is reset afterwards; each axis centres on start's value on that axis.
	 */
	void zoomInOut(final double factor) {

		ZoomType zt = ZoomType.NONE;
		if (factor > 0d) {
			zt = ZoomType.ZOOM_IN;
		}
		if (factor < 0d) {
			zt = ZoomType.ZOOM_OUT;
		}

		xyGraphExt.setZoomType(zt);

		for (Axis axis : xyGraphExt.getXAxisList()) {
			double center = axis.getPositionValue(start.x, false);
			zoomInOut(axis, center, factor);
		}

		for (Axis axis : xyGraphExt.getYAxisList()) {
			double center = axis.getPositionValue(start.y, false);
			zoomInOut(axis, center, factor);
		}
		xyGraphExt.setZoomType(ZoomType.NONE);

	}

	/**
	 * Each side moves toward the centre by factor times its distance to it, so the centre keeps
	 * its relative position. Example: range 0..100, centre 25 and factor 0.2 give r1 0.25 and r2
	 * 0.75, so the new range is 5..85; -0.2 widens it to -5..115. On a log scale the same
	 * arithmetic runs on log10 values.
	 */
	void zoomInOut(Axis axis, double center, double factor) {
		double t1, t2, l, r1, r2;

		if (axis.isLogScaleEnabled()) {
			l = Math.log10(axis.getRange().getUpper()) - Math.log10(axis.getRange().getLower());
			r1 = (Math.log10(center) - Math.log10(axis.getRange().getLower())) / l;
			r2 = (Math.log10(axis.getRange().getUpper()) - Math.log10(center)) / l;
			t1 = Math.pow(10d, Math.log10(axis.getRange().getLower()) + r1 * factor * l);
			t2 = Math.pow(10d, Math.log10(axis.getRange().getUpper()) - r2 * factor * l);
		} else {

			l = axis.getRange().getUpper() - axis.getRange().getLower();
			r1 = (center - axis.getRange().getLower()) / l;
			r2 = (axis.getRange().getUpper() - center) / l;
			t1 = (axis.getRange().getLower() + r1 * factor * l);
			t2 = (axis.getRange().getUpper() - r2 * factor * l);
		}
		axis.setRange(t1, t2);
	}

	private void pan() {
		List<Axis> xAxesList = xyGraphExt.getXAxisList();
		List<Axis> yAxesList = xyGraphExt.getYAxisList();
		// Nothing is done before a press has captured ranges, or when more axes exist than were
		// captured.
		if (xAxisStartRangeList.size() <= 0 || yAxisStartRangeList.size() <= 0) {
			return;
		} else if (xAxisStartRangeList.size() < xAxesList.size() || yAxisStartRangeList.size() < yAxesList.size()) {
			return;
		}
		for (int i = 0; i < xAxesList.size(); i++) {
			Axis axis = xAxesList.get(i);
			pan(axis, xAxisStartRangeList.get(i), axis.getPositionValue(start.x, false), axis.getPositionValue(end.x, false));
		}

		for (int i = 0; i < yAxesList.size(); i++) {
			Axis axis = yAxesList.get(i);
			// Y axes carrying the default title are left unpanned.
			if (!axis.getTitle().equals(GraphMessages.YAxisDefaultTitle)) {
				axis.updateTick();
				pan(axis, yAxisStartRangeList.get(i), axis.getPositionValue(start.y, false), axis.getPositionValue(end.y, false));
			}
		}
	}

	/**
	 * Shifts the press-time range opposite to the dragged distance so the data follows the mouse.
	 * Example: start range 0..100, with a press mapping to 40 and a drag mapping to 50, gives m 10
	 * and a new range of -10..90; on a log scale m is a log10 ratio.
	 */
	void pan(Axis axis, Range startRange, double t1, double t2) {
		double m;
		if (axis.isLogScaleEnabled()) {
			m = Math.log10(t2) - Math.log10(t1);
			t1 = Math.pow(10d, Math.log10(startRange.getLower()) - m);
			t2 = Math.pow(10d, Math.log10(startRange.getUpper()) - m);
		} else {
			m = t2 - t1;
			t1 = (startRange.getLower() - m);
			t2 = (startRange.getUpper() - m);
		}
		axis.setRange(t1, t2);
	}

}
