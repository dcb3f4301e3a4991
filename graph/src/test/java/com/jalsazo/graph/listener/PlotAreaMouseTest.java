/*
 * Drives the plot area with synthetic SWT events fired at the canvas and checks the resulting axis
 * ranges, zoom modes and hover readout. Key presses and some cursor-zoom presses go straight to
 * the plot figure or its mouse listener instead. Expected ranges come from the axes' own
 * pixel-to-value mapping after a forced layout and are computed before each gesture, so no pixel
 * geometry is hard-coded. Wheel and double-click results are polled with waitUntil until the range
 * changes, while drags, keys and clicks are checked as soon as the events are sent.
 */
package com.jalsazo.graph.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.dataprovider.Sample;
import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.csstudio.swt.xygraph.undo.ZoomType;
import org.eclipse.draw2d.EventDispatcher;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.KeyEvent;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.action.IActionHandler;
import com.jalsazo.graph.annotation.CursorAnnotation;
import com.jalsazo.graph.annotation.MouseOverAnnotation;
import com.jalsazo.graph.constant.CustomZoom;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.constant.GraphActionState;
import com.jalsazo.graph.graphDataLine.IDataLine;

/** Pan, library zoom modes, wheel and double-click zoom, cursor zoom and the hover readout. */
class PlotAreaMouseTest {

	private final GraphFixture fixture = new GraphFixture();
	/**
	 * Handler that starts the graph, switches tools and runs auto scale and cursor zoom.
	 */
	private final IActionHandler action = fixture.graph.getAction();

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	/** A line of samples (0, y0), (100, y1) ... on axes "Time" 0..400 and "V" 0..10. */
	private IDataLine line(String id, String xTitle, double... ys) {
		// MANUAL line on y title "V"; a new x title gives it a separate x axis, which the
		// drag-skip test relies on.
		IDataLine line = fixture.graph.addDataLine(xTitle, "V", id, id, DataLineState.MANUAL, false);
		line.getxAxis().setRange(0, 400);
		List<ISample> samples = new ArrayList<>();
		for (int i = 0; i < ys.length; i++) {
			samples.add(new Sample(i * 100, ys[i]));
		}
		line.addSampleList(samples);
		// The provider's sample count is awaited before the y range is fixed at 0..10, so the
		// assertions run against the full data.
		fixture.waitUntil(() -> line.getGraphDataProvider().getSize() == ys.length);
		line.getyAxis().setRange(0, 10);
		return line;
	}

	/**
	 * A raw SWT event carrying position, button, state mask and click count, fired at the canvas
	 * so Draw2D dispatches it to the figures under the point.
	 */
	private void send(int type, int x, int y, int button, int stateMask, int count) {
		Event e = new Event();
		e.x = x;
		e.y = y;
		e.button = button;
		e.stateMask = stateMask;
		e.count = count;
		fixture.graph.getCanvas().notifyListeners(type, e);
	}

	/**
	 * Move, press button 1, move with BUTTON1 in the state mask, release: the sequence of a
	 * held-button drag.
	 */
	private void drag(int x1, int y1, int x2, int y2) {
		send(SWT.MouseMove, x1, y1, 0, 0, 0);
		send(SWT.MouseDown, x1, y1, 1, 0, 1);
		send(SWT.MouseMove, x2, y2, 0, SWT.BUTTON1, 0);
		send(SWT.MouseUp, x2, y2, 1, SWT.BUTTON1, 1);
	}

	/** A key press handed to the plot area's key listeners, as Draw2D does for the focused figure. */
	private void key(int keyCode) {
		Event e = new Event();
		e.widget = fixture.graph.getCanvas();
		e.keyCode = keyCode;
		IFigure plot = fixture.graph.getPlotArea();
		// The Draw2D key event is built with a null dispatcher, and the plot figure is given as
		// its source.
		plot.handleKeyPressed(new KeyEvent(null, plot, new org.eclipse.swt.events.KeyEvent(e)));
	}

	private void wheel(int x, int y, int count, Axis axis) {
		// The range is recorded first and the wait ends only once it differs, so a wheel event
		// that changes nothing would keep the wait going.
		Range before = axis.getRange();
		send(SWT.MouseMove, x, y, 0, 0, 0);
		send(SWT.MouseWheel, x, y, 0, 0, count);
		fixture.waitUntil(() -> !axis.getRange().equals(before));
	}

	/** The range the axis gets when zoomed by the factor around the value at the pixel (after layout). */
	private Range zoomed(Axis axis, int pixel, double factor) {
		fixture.graph.getUpdateManager().performUpdate();
		double c = axis.getPositionValue(pixel, false), lo = axis.getRange().getLower(), up = axis.getRange().getUpper();
		// Each end moves toward the pointer value c by the factor: for 0..400 with c = 100 and
		// factor 0.2 the result is 20..340, and a negative factor moves the ends outwards, a zoom
		// out.
		return new Range(lo + (c - lo) * factor, up - (up - c) * factor);
	}

	private Range shifted(Axis axis, int from, int to) {
		fixture.graph.getUpdateManager().performUpdate();
		// Dragging content from one pixel to another shifts both ends by minus the value
		// difference: if 'to' reads 50 more than 'from', 0..400 becomes -50..350.
		double d = axis.getPositionValue(to, false) - axis.getPositionValue(from, false);
		return new Range(axis.getRange().getLower() - d, axis.getRange().getUpper() - d);
	}

	private static void assertRange(Range expected, Axis axis) {
		// The 1e-6 tolerance absorbs floating error from pixel conversion, and the axis title
		// names the axis that failed.
		assertEquals(expected.getLower(), axis.getRange().getLower(), 1e-6, axis.getTitle());
		assertEquals(expected.getUpper(), axis.getRange().getUpper(), 1e-6, axis.getTitle());
	}

	private int px(double x) {
		// Layout is forced first so the mapping reflects the current bounds; px and py always use
		// the primary axes.
		fixture.graph.getUpdateManager().performUpdate();
		return fixture.graph.primaryXAxis.getValuePosition(x, false);
	}

	private int py(double y) {
		fixture.graph.getUpdateManager().performUpdate();
		return fixture.graph.primaryYAxis.getValuePosition(y, false);
	}

	@Test
	void dragPansTheXAxesAndEveryTitledYAxis() {
		IDataLine line = line("sig", "Time", 1, 3, 2, 5, 4);
		// Index 0 is the default Y axis, which carries no line and must keep its range while the
		// line's titled axis pans.
		Axis defaultY = fixture.graph.getYAxisList().get(0);
		Range x = shifted(line.getxAxis(), 400, 450), y = shifted(line.getyAxis(), 200, 250), fixedY = defaultY.getRange();
		drag(400, 200, 450, 250);
		assertRange(x, line.getxAxis());
		assertRange(y, line.getyAxis());
		assertEquals(fixedY, defaultY.getRange());
	}

	@Test
	void dragIsSkippedWhenAnAxisWasAddedSinceThePress() {
		// The press is sent without a preceding move, and a line with a new x title adds an axis
		// before the held-button move; the range must stay as it was.
		IDataLine line = line("sig", "Time", 1, 3, 2, 5, 4);
		Range x = line.getxAxis().getRange();
		send(SWT.MouseDown, 400, 200, 1, 0, 1);
		line("two", "Time 2", 2, 2);
		send(SWT.MouseMove, 450, 250, 0, SWT.BUTTON1, 0);
		assertEquals(x, line.getxAxis().getRange());
	}

	@Test
	void arrowKeysShiftByFivePixelsExceptWhileStarted() {
		IDataLine line = line("sig", "Time", 1, 3, 2, 5, 4);
		Axis x = line.getxAxis(), y = line.getyAxis();
		key(SWT.ARROW_LEFT);
		// One arrow press shifts by five pixels' worth of value, span / axis length * 5; with a
		// length of 400 px ARROW_LEFT turns 0..400 into -5..395, and ARROW_UP raises the y range
		// the same way.
		assertRange(new Range(-400.0 / x.getLength() * 5, 400 - 400.0 / x.getLength() * 5), x);
		key(SWT.ARROW_UP);
		assertRange(new Range(10.0 / y.getLength() * 5, 10 + 10.0 / y.getLength() * 5), y);
		action.start();
		// The range is taken after start, so only the arrow key's effect is compared.
		Range started = x.getRange();
		key(SWT.ARROW_RIGHT);
		assertEquals(started, x.getRange());
	}

	@Test
	void panToolPausesAndTheLibraryPans() {
		Axis x = fixture.graph.primaryXAxis;
		// Activating a tool on a running graph leaves it in PAUSE and hands gestures to the
		// library's PANNING mode; the 100 px right-to-left drag then shifts x by the matching
		// value.
		action.start();
		action.activatePanning();
		assertEquals(GraphActionState.PAUSE, action.getCurrentState());
		assertEquals(ZoomType.PANNING, fixture.graph.getZoomType());
		Range expected = shifted(x, 300, 200);
		drag(300, 200, 200, 200);
		assertRange(expected, x);
	}

	@Test
	void rubberZoomToolPausesAndZoomsToTheBand() {
		Axis x = fixture.graph.primaryXAxis, y = fixture.graph.primaryYAxis;
		// The band values are read before the zoom changes the mapping; y pixel 300 lies lower on
		// screen, so it gives the band's lower value.
		fixture.graph.getUpdateManager().performUpdate();
		Range xBand = new Range(x.getPositionValue(200, false), x.getPositionValue(400, false));
		Range yBand = new Range(y.getPositionValue(300, false), y.getPositionValue(100, false));
		action.start();
		action.activateRubberZoom();
		assertEquals(GraphActionState.PAUSE, action.getCurrentState());
		drag(200, 100, 400, 300);
		assertRange(xBand, x);
		assertRange(yBand, y);
	}

	@Test
	void eachZoomActionSetsItsMode() {
		// Map.of has no fixed iteration order, so each mode is checked right after its own
		// activation.
		Map<Runnable, ZoomType> modes = Map.of(action::activateVerticalZoom, ZoomType.VERTICAL_ZOOM,
				action::activateHorizontalZoom, ZoomType.HORIZONTAL_ZOOM, action::activateZoomIN, ZoomType.ZOOM_IN,
				action::activateZoomOut, ZoomType.ZOOM_OUT, action::activateVerticalZoomIN, ZoomType.ZOOM_IN_VERTICALLY,
				action::activateHorizontalZoomIN, ZoomType.ZOOM_IN_HORIZONTALLY, action::activateVerticalZoomOut,
				ZoomType.ZOOM_OUT_VERTICALLY, action::activateHorizontalZoomOut, ZoomType.ZOOM_OUT_HORIZONTALLY);
		modes.forEach((activate, mode) -> {
			activate.run();
			assertEquals(mode, fixture.graph.getZoomType());
		});
	}

	@Test
	void autoScaleFitsTheAxesToTheData() {
		IDataLine line = line("sig", "Time", 1, 3, 2, 5, 4);
		// Widening y first makes the narrowing visible; the check only requires the range to cover
		// the data 1..5 and lie strictly inside -100..100, leaving room for margins.
		line.getyAxis().setRange(-100, 100);
		action.autoScale();
		Range y = line.getyAxis().getRange();
		assertTrue(y.getLower() <= 1 && y.getLower() > -100 && y.getUpper() >= 5 && y.getUpper() < 100, y.toString());
	}

	@Test
	void wheelAndDoubleClickZoomAroundThePointer() {
		Axis x = fixture.graph.primaryXAxis, y = fixture.graph.primaryYAxis;
		// A wheel count of +3 is expected to zoom by 0.2 around the pointer and -3 by -0.2; each
		// expectation is taken from the current range, so the zoom out starts from the zoomed-in
		// state.
		Range xIn = zoomed(x, 300, 0.2), yIn = zoomed(y, 200, 0.2);
		wheel(300, 200, 3, x);
		assertRange(xIn, x);
		assertRange(yIn, y);
		Range xOut = zoomed(x, 300, -0.2);
		wheel(300, 200, -3, x);
		assertRange(xOut, x);
		// A button-1 double click at x pixel 500 is expected to zoom x by the same factor around
		// that pixel.
		Range before = x.getRange(), xDouble = zoomed(x, 500, 0.2);
		send(SWT.MouseDoubleClick, 500, 200, 1, 0, 2);
		fixture.waitUntil(() -> !x.getRange().equals(before));
		assertRange(xDouble, x);
	}

	@Test
	void wheelZoomsOnlyInTheDefaultModeAndLogAxesInLogSpace() {
		Axis x = fixture.graph.primaryXAxis, y = fixture.graph.primaryYAxis;
		action.activateRubberZoom();
		Range unzoomed = x.getRange();
		send(SWT.MouseMove, 300, 200, 0, 0, 0);
		send(SWT.MouseWheel, 300, 200, 0, 0, 3);
		// In rubber-zoom mode there is no change to wait for, so about 200 ms pass by polling the
		// clock before the range is checked unchanged.
		long end = System.currentTimeMillis() + 200;
		fixture.waitUntil(() -> System.currentTimeMillis() > end);
		assertEquals(unzoomed, x.getRange());
		// restoreAction returns to the default mode, in which the wheel zooms again.
		action.restoreAction();
		y.setLogScale(true);
		y.setRange(1, 10000);
		// On a log axis the zoom runs on log10 values: 1..10000 is 0..4 in log space, so the ends
		// become c*0.2 and 4-(4-c)*0.2, e.g. c = 2 gives 10^0.4 .. 10^3.6.
		double c = Math.log10(y.getPositionValue(200, false));
		wheel(300, 200, 3, y);
		assertEquals(c * 0.2, Math.log10(y.getRange().getLower()), 1e-6);
		assertEquals(4 - (4 - c) * 0.2, Math.log10(y.getRange().getUpper()), 1e-6);
	}

	@Test
	void cursorZoomClickZoomsBetweenTheNeighbouringCursors() {
		line("sig", "Time", 1, 3, 2, 5, 4);
		// Cursors at 50, 150 and 350: a click at 200 lies between 150 and 350, so x should span
		// those two neighbours; the expectation goes through px and back so it matches pixel
		// rounding.
		for (double at : new double[] { 50, 150, 350 }) {
			CursorAnnotation cursor = new CursorAnnotation("C" + at, fixture.graph);
			fixture.graph.addCursorAnnotation(cursor);
			cursor.setxyValue(at, 5, false);
		}
		Axis x = fixture.graph.primaryXAxis;
		Range between = new Range(x.getPositionValue(px(150), false), x.getPositionValue(px(350), false));
		action.performCursorZoom();
		// performCursorZoom arms CURSOR_ZOOM on the plot listener, and after one click the mode is
		// back to NONE.
		assertEquals(CustomZoom.CURSOR_ZOOM, fixture.graph.getPlotAreaMouseListener().getCustomeZoom());
		send(SWT.MouseDown, px(200), py(5), 1, 0, 1);
		send(SWT.MouseUp, px(200), py(5), 1, SWT.BUTTON1, 1);
		assertRange(between, x);
		assertEquals(CustomZoom.NONE, fixture.graph.getPlotAreaMouseListener().getCustomeZoom());
	}

	/** Presses the plot area's listener directly at the value x, with the cursor zoom armed. */
	private void cursorZoomClick(double x) throws Exception {
		// Reflection reaches the MouseEvent constructor taking position, dispatcher, source
		// figure, button and state; the event gets a null dispatcher, y pixel 300, button 1 and no
		// state mask.
		Constructor<MouseEvent> c = MouseEvent.class.getDeclaredConstructor(int.class, int.class, EventDispatcher.class,
				IFigure.class, int.class, int.class);
		c.setAccessible(true);
		PlotAreaMouseListener listener = fixture.graph.getPlotAreaMouseListener();
		listener.setCustomZoom(CustomZoom.CURSOR_ZOOM);
		listener.mousePressed(c.newInstance(px(x), 300, null, fixture.graph.getPlotArea(), 1, 0));
	}

	@Test
	void cursorZoomClickOnTheOnlyCursorKeepsTheRange() throws Exception {
		line("sig", "Time", 1, 3, 2, 5, 4);
		CursorAnnotation cursor = new CursorAnnotation("C1", fixture.graph);
		fixture.graph.addCursorAnnotation(cursor);
		cursor.setxyValue(150, 5, false);
		Range before = fixture.graph.primaryXAxis.getRange();
		// With one cursor there is no pair of neighbours, and a click on that cursor leaves the
		// range as it was.
		cursorZoomClick(150);
		assertEquals(before, fixture.graph.primaryXAxis.getRange());
	}

	@Test
	void cursorZoomWithoutCursorsHalvesTheSpanUpToTheNewestSample() throws Exception {
		// With no lines and no cursors the click changes nothing.
		Range empty = fixture.graph.primaryXAxis.getRange();
		cursorZoomClick(50);
		assertEquals(empty, fixture.graph.primaryXAxis.getRange());
		Axis x = line("sig", "Time", 1, 3, 2, 5, 4).getxAxis();
		x.setRange(0, 800);
		// The click value is read back through px so the expected centre matches pixel rounding;
		// on 0..800 the range halves to 400 wide around it.
		double click = x.getPositionValue(px(200), false);
		cursorZoomClick(200);
		assertRange(new Range(click - 200, click + 200), x);
		x.setRange(0, 800);
		// Clicking 600 on 0..800 would centre to 400..800 but is held to end at the newest sample,
		// 400, giving 0..400; likewise 0..600 clicked at 500 gives 100..400, and 0..200 clicked at
		// 50 stays 0..200.
		cursorZoomClick(600);
		assertRange(new Range(0, 400), x);
		x.setRange(0, 600);
		cursorZoomClick(500);
		assertRange(new Range(100, 400), x);
		x.setRange(0, 200);
		cursorZoomClick(50);
		assertRange(new Range(0, 200), x);
	}

	private MouseOverAnnotation hoverAt(int x, int y) {
		// A plain move updates the listener's single MouseOverAnnotation, whose visibility shows
		// whether a sample was snapped to.
		send(SWT.MouseMove, x, y, 0, 0, 0);
		return fixture.graph.getPlotAreaMouseListener().getMouseOverAnnotation();
	}

	private static String text(MouseOverAnnotation hover) {
		// The readout is the annotation's first child, a Label.
		return ((Label) hover.getChildren().get(0)).getText();
	}

	@Test
	void hoverNearASampleShowsItsReadout() {
		IDataLine line = line("sig", "Time", 1, 3, 2, 5, 4);
		// Two pixels right of the sample (300, 5) is close enough; the text is the line name, then
		// the x value in the x axis' format and y in the default 0.000 pattern.
		MouseOverAnnotation hover = hoverAt(px(300) + 2, py(5));
		assertTrue(hover.isVisible());
		assertEquals(" sig\n (" + line.getxAxis().format(300.0) + ", " + new DecimalFormat("0.000").format(5) + ")",
				text(hover));
		// 50 px away at y 9 shows no readout.
		assertFalse(hoverAt(px(300) + 50, py(9)).isVisible());
	}

	@Test
	void hoverJustLeftOfASampleSnapsToIt() {
		line("sig", "Time", 1, 3, 2, 5, 4);
		// Two pixels left of the sample still snaps to it; only the y part of the text is checked.
		MouseOverAnnotation hover = hoverAt(px(300) - 2, py(5));
		assertTrue(hover != null && hover.isVisible());
		assertTrue(text(hover).endsWith(", " + new DecimalFormat("0.000").format(5) + ")"), text(hover));
	}

	@Test
	void hoverSnapsWithinFivePixelsOfVisibleLines() {
		IDataLine line = line("sig", "Time", 1, 3, 2, 5, 4);
		// The line's format pattern replaces the default for the y value.
		line.setFormatPattern("0.0");
		// An offset of (3, 4) px is exactly 5 px from the sample and shows; (4, 4) is about 5.66
		// px and does not, and a hidden line never snaps.
		MouseOverAnnotation hover = hoverAt(px(300) + 3, py(5) + 4);
		assertTrue(hover.isVisible());
		assertTrue(text(hover).endsWith(", " + new DecimalFormat("0.0").format(5) + ")"), text(hover));
		assertFalse(hoverAt(px(300) + 4, py(5) + 4).isVisible());
		fixture.graph.setDataLineVisibleState(line, false);
		assertFalse(hoverAt(px(300) + 3, py(5) + 4).isVisible());
	}

}
