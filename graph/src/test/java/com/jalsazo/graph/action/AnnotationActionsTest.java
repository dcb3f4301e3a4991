/*
 * Tests the annotation actions of an XYGraphExt built by GraphFixture, with one fresh graph for
 * each test. Most tests build a line of samples with line(), then call IActionHandler actions.
 * Several of those actions open modal JFace dialogs whose open() blocks, so the dialog must be
 * answered from a timer: onDialog (or pressOk, typeNames, removeDialogLabel) has to be called
 * before the action, and its step runs inside the dialog's event loop, finding controls with
 * find() and pressing buttons with press(). Native message boxes are dismissed by
 * answersMessageBox with posted Escape keys. Drags are replayed as raw mouse events on the canvas
 * by dragPointer.
 */
package com.jalsazo.graph.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.csstudio.swt.xygraph.Messages;
import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.dataprovider.Sample;
import org.csstudio.swt.xygraph.figures.Annotation;
import org.csstudio.swt.xygraph.figures.Axis;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.AbstractCustomAnnotation.CursorLineStyle;
import com.jalsazo.graph.annotation.BoundaryAnnotation;
import com.jalsazo.graph.annotation.CursorAnnotation;
import com.jalsazo.graph.annotation.MarkerAnnotation;
import com.jalsazo.graph.annotation.ThresholdAnnotation;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.graphDataLine.DataLine;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.model.CursorDetailModel;

/** Cursors and the values at them, the Details tab, thresholds, markers, boundaries, library annotations. */
class AnnotationActionsTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets its own fixture; it is declared
	 * before graph and action because their initializers read it.
	 */
	private final GraphFixture fixture = new GraphFixture();
	private final XYGraphExt graph = fixture.graph;
	private final IActionHandler action = graph.getAction();
	/**
	 * The dialog-polling runnable most recently scheduled by onDialog; it is kept so that dispose
	 * can cancel it when no dialog ever opened.
	 */
	private Runnable pending;

	@AfterEach
	void dispose() {
		// A negative delay cancels the scheduled runnable; without it, a runnable still waiting
		// for a dialog would keep rescheduling itself every 20 ms.
		if (pending != null) {
			fixture.display.timerExec(-1, pending);
		}
		fixture.dispose();
	}

	/** A line of samples (0, y0), (100, y1) ... on axes "Time" 0..400 and "V" 0..10. */
	private IDataLine line(double... ys) {
		return line("sig", ys);
	}

	private IDataLine line(String id, double... ys) {
		// Every line made here goes on axes named "Time" and "V", so a second line shares the axes
		// of the first.
		IDataLine line = graph.addDataLine("Time", "V", id, id, DataLineState.MANUAL, false);
		line.getxAxis().setRange(0, 400);
		List<ISample> samples = new ArrayList<>();
		// Sample i sits at x = i * 100: five values give x = 0, 100, 200, 300, 400, which matches
		// the 0..400 X range.
		for (int i = 0; i < ys.length; i++) {
			samples.add(new Sample(i * 100, ys[i]));
		}
		line.addSampleList(samples);
		// Waits until the provider holds every sample, so that cursor, marker and boundary reads
		// in the tests see the whole line.
		fixture.waitUntil(() -> line.getGraphDataProvider().getSize() == ys.length);
		// Sets 0..10 last, once the samples are in, so that pixel and value conversions in the
		// tests work on a known Y range.
		line.getyAxis().setRange(0, 10);
		return line;
	}

	/**
	 * JFace windows keep themselves as their shell's data, so this returns the first visible JFace
	 * dialog, or null when only plain shells or native boxes are up.
	 */
	private Shell openDialog() {
		for (Shell shell : fixture.display.getShells()) {
			if (shell.getData() instanceof Dialog && shell.isVisible()) {
				return shell;
			}
		}
		return null;
	}

	/** Runs the step on the next JFace dialog that opens, from a timer while its open() blocks. */
	private void onDialog(Consumer<Shell> step) {
		// Polls every 20 ms until a dialog is visible, then runs the step on it once. The timer
		// fires inside the event loop of the dialog's blocking open(), so the action is still
		// waiting while the step acts.
		pending = new Runnable() {
			public void run() {
				if (openDialog() != null) {
					step.accept(openDialog());
				} else {
					fixture.display.timerExec(20, this);
				}
			}
		};
		// Scheduled before the caller runs the action, because the action does not return until
		// its dialog is closed.
		fixture.display.timerExec(20, pending);
	}

	private void pressOk() {
		onDialog(shell -> press(shell, GraphMessages.Dialog_Button_Okay));
	}

	/** The label that a remove dialog opened by the action shows, read before pressing OK. */
	private String removeDialogLabel(Runnable remove) {
		// A one-element array lets the lambda hand the label text back to this method.
		String[] label = new String[1];
		onDialog(shell -> {
			label[0] = find(shell, Label.class, null).getText();
			press(shell, GraphMessages.Dialog_Button_Okay);
		});
		// Returns only after the dialog closes, so label[0] has been set by then, unless no dialog
		// opened.
		remove.run();
		return label[0];
	}

	/**
	 * Searches depth-first, testing each child before its descendants and those before the next
	 * sibling. A non-null text is compared as a Button's text, so callers pass text only when they
	 * are looking for buttons.
	 */
	private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && (text == null || text.equals(((Button) child).getText()))) {
				return type.cast(child);
			}
			T found = child instanceof Composite ? find((Composite) child, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void press(Shell shell, String button) {
		// Sends the Selection event straight to the button's listeners, so the dialog reacts as it
		// would to a click; no button with that text gives a NullPointerException.
		find(shell, Button.class, button).notifyListeners(SWT.Selection, new Event());
	}

	/** Types the names into the dialog, records whether OK is enabled at the start and after each, then presses OK. */
	private void typeNames(List<Boolean> okEnabled, String... names) {
		onDialog(shell -> {
			Button ok = find(shell, Button.class, GraphMessages.Dialog_Button_Okay);
			// Records OK before any typing and then after every name: the names "", "Cursor 2",
			// "Other" give four entries.
			okEnabled.add(ok.isEnabled());
			for (String name : names) {
				// SWT's Text.setText sends a Modify event, so the dialog's name check runs for
				// each name.
				find(shell, Text.class, null).setText(name);
				okEnabled.add(ok.isEnabled());
			}
			press(shell, GraphMessages.Dialog_Button_Okay);
		});
	}

	/** Runs the action while a timer answers a native message box (no JFace dialog) with Escape; true if one was shown. */
	private boolean answersMessageBox(Runnable action) {
		// A one-element array lets the timer's result reach the return value.
		boolean[] shown = { false };
		Runnable escape = new Runnable() {
			public void run() {
				Shell dialog = openDialog();
				// A native message box is not a JFace shell, so finding no JFace dialog while the
				// action still blocks is taken to mean that a native box is up. The value from the
				// last tick before the action returns is the result.
				shown[0] = dialog == null;
				// If a JFace dialog opened instead, it is closed, so the action does not hang;
				// this tick then reports false.
				if (dialog != null) {
					dialog.close();
				}
				for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
					Event e = new Event();
					e.type = type;
					e.keyCode = e.character = SWT.ESC;
					// Display.post puts the key into the system's event queue, which reaches the
					// native box, unlike notifyListeners.
					fixture.display.post(e);
				}
				// Repeats every 500 ms until the action returns and cancels it, in case one Escape
				// was not enough or several boxes open.
				fixture.display.timerExec(500, this);
			}
		};
		// Starts 300 ms after the action begins; an action that returns sooner leaves shown false.
		fixture.display.timerExec(300, escape);
		action.run();
		fixture.display.timerExec(-1, escape);
		return shown[0];
	}

	/** Drags the pointer figure to the values on the primary axes, after a paint has given the pointer its size. */
	private void dragPointer(IFigure pointer, int size, double xValue, double yValue) {
		// The pointer gets its bounds only when laid out and painted, so the update is forced, and
		// the method then waits until its width reaches the expected size (20 for cursors and
		// thresholds, 12 for markers).
		graph.getUpdateManager().performUpdate();
		fixture.waitUntil(() -> pointer.getBounds().width == size);
		Point from = pointer.getBounds().getCenter();
		// false asks for the absolute pixel position on the canvas, the same space as the mouse
		// events.
		int x = px(xValue), y = graph.primaryYAxis.getValuePosition(yValue, false);
		// Move, press button 1, move with BUTTON1 held and release make the canvas see a drag from
		// the pointer's centre to the target.
		send(SWT.MouseMove, from.x, from.y, 0, 0);
		send(SWT.MouseDown, from.x, from.y, 1, 0);
		send(SWT.MouseMove, x, y, 0, SWT.BUTTON1);
		send(SWT.MouseUp, x, y, 1, SWT.BUTTON1);
	}

	private void send(int type, int x, int y, int button, int stateMask) {
		Event e = new Event();
		e.x = x;
		e.y = y;
		e.button = button;
		e.stateMask = stateMask;
		// notifyListeners delivers the event synchronously, so the drag has been handled when send
		// returns.
		graph.getCanvas().notifyListeners(type, e);
	}

	private int px(double x) {
		// Brings the layout up to date first, so the pixel fits the axis as it is currently sized.
		graph.getUpdateManager().performUpdate();
		return graph.primaryXAxis.getValuePosition(x, false);
	}

	private CursorAnnotation cursor(String name) {
		// Created and added directly, with no naming dialog, so no onDialog call is needed.
		CursorAnnotation cursor = new CursorAnnotation(name, graph);
		graph.addCursorAnnotation(cursor);
		return cursor;
	}

	@Test
	void cursorKeepsTheValuesItIsSetOrSnappedTo() {
		line(1, 3, 2, 5, 4);
		CursorAnnotation cursor = cursor("C1");
		// setxyValue keeps the exact values given, even between samples.
		cursor.setxyValue(123.456, 2.345, false);
		assertEquals(List.of(123.456, 2.345), List.of(cursor.getxValue(), cursor.getyValue()));
		cursor.setCurrentSnappedSample(new Sample(201.5, 4.321), false);
		assertEquals(List.of(201.5, 4.321), List.of(cursor.getxValue(), cursor.getyValue()));
		// A sample built with NaN among its arguments leaves the cursor's y NaN.
		cursor.setCurrentSnappedSample(new Sample(300, 5, 0, 0, Double.NaN, 0), false);
		assertTrue(Double.isNaN(cursor.getyValue()));
	}

	@Test
	void fourDirectionsCursorAlsoDrawsTheVerticalLine() {
		line(1, 3, 2, 5, 4);
		CursorAnnotation cursor = cursor("C1");
		cursor.setCursorLineStyle(CursorLineStyle.FOUR_DIRECTIONS);
		// Paints the cursor into a white 900 x 600 image; a non-white pixel 30 px above the
		// cursor's position shows that the vertical part of the line was drawn.
		Point at = cursor.getCurrentPosition();
		Image image = new Image(fixture.display, 900, 600);
		GC gc = new GC(image);
		gc.setBackground(fixture.display.getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(0, 0, 900, 600);
		cursor.paint(new SWTGraphics(gc));
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		assertNotEquals(new RGB(255, 255, 255), data.palette.getRGB(data.getPixel(at.x, at.y - 30)));
	}

	@Test
	void addedCursorReadsTheSampleUnderItUntilRemoved() {
		IDataLine line = line(1, 3, 2, 5, 4);
		// addCursor opens a naming dialog, so OK is armed first; the proposed name is kept.
		pressOk();
		assertTrue(action.addCursor());
		CursorAnnotation cursor = graph.getCursorList().get(0);
		assertEquals("Cursor 1", cursor.getName());
		assertTrue(graph.getPlotArea().getChildren().contains(cursor));
		// A new cursor starts at the centre of the X range: 0..400 gives x = 200, where the sample
		// is (200, 2).
		ISample atCentre = action.getCursordata().get(cursor).get(line.getTrace());
		assertEquals(200, atCentre.getXValue());
		assertEquals(2, atCentre.getYValue());
		pressOk();
		assertTrue(action.removeCursor());
		assertTrue(graph.getCursorList().isEmpty());
		assertFalse(graph.getPlotArea().getChildren().contains(cursor));
	}

	@Test
	void cursorTakesASampleWithinSixPixelsAndInterpolatesOtherwise() {
		IDataLine line = line(1, 3, 2, 5, 4);
		CursorAnnotation cursor = cursor("C");
		// A point 6 px left of x = 300 still snaps to the sample (300, 5).
		cursor.setCurrentPosition(new Point(px(300) - 6, 100), false);
		ISample near = cursor.getCursorSample(line.getTrace());
		assertEquals(300, near.getXValue());
		assertEquals(5, near.getYValue());
		cursor.setCurrentPosition(new Point(px(300) - 7, 100), false);
		ISample between = cursor.getCursorSample(line.getTrace());
		assertTrue(between.getXValue() > 200 && between.getXValue() < 300);
		// At 7 px the value is interpolated between (200, 2) and (300, 5), with slope (5 - 2) /
		// 100 = 0.03.
		assertEquals(2 + (between.getXValue() - 200) * 0.03, between.getYValue(), 1e-9);
	}

	@Test
	void addCursorNeedsAVisibleLineAndANewName() {
		IDataLine line = line(1, 3, 2, 5, 4);
		graph.setDataLineVisibleState(line, false);
		// With no visible line, addCursor returns false after a native message box, and no naming
		// dialog opens.
		assertTrue(answersMessageBox(() -> assertFalse(action.addCursor())));
		graph.setDataLineVisibleState(line, true);
		cursor("Cursor 2");
		List<Boolean> okEnabled = new ArrayList<>();
		typeNames(okEnabled, "", "Cursor 2", "Other");
		assertTrue(action.addCursor());
		// OK stays disabled at the start, for the empty name and for the name "Cursor 2" already
		// in use, and is enabled for "Other".
		assertEquals(List.of(false, false, false, true), okEnabled);
		assertEquals("Other", graph.getCursorList().get(1).getName());
	}

	@Test
	void removeCursorDialogWithoutCursorsOnlyAlerts() {
		// With no cursor, the remove dialog shows only the alert and removeCursor returns false.
		assertEquals(GraphMessages.RemoveCursorDialog_Remove_Alert,
				removeDialogLabel(() -> assertFalse(action.removeCursor())));
	}

	private static String[] columns(Tree tree) {
		String[] titles = new String[tree.getColumnCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = tree.getColumn(i).getText();
		}
		return titles;
	}

	@Test
	void detailsTabShowsTheValuesAtTheCursorsAndTheirDifference() {
		// Builds the composite with its tools, so that the Details tab and its cursor tree exist.
		fixture.withTools();
		line(1, 3, 2, 5, 4);
		Tree tree = fixture.composite.getGraphDetailComposite().getCursorTreeViewer().getTree();
		CursorAnnotation first = cursor("Cursor 1"), second = cursor("Cursor 2");
		// Cursor 1 stays at the centre (x = 200, value 2); Cursor 2 is dragged to x = 300, value
		// 5, so the difference is 3.
		dragPointer(second.getPointer(), 20, 300, 8);
		assertEquals(List.of("Property", "Cursor 1", "Cursor 2", "Difference"), List.of(columns(tree)));
		TreeItem axis = tree.getItem(0), sig = axis.getItem(0);
		assertEquals("Time", axis.getText(0));
		// The axis row's difference is a time: a span of 100 on the X axis is shown in
		// milliseconds.
		assertTrue(axis.getText(3).endsWith(GraphMessages.CursorDetailModel_Milliseconds), axis.getText(3));
		// DecimalFormat uses the default locale, so the expected strings use the same separators
		// as the tree.
		DecimalFormat format = new DecimalFormat("0.000");
		assertEquals(List.of("sig", format.format(2), format.format(5), format.format(3)),
				List.of(sig.getText(0), sig.getText(1), sig.getText(2), sig.getText(3)));
		graph.removeCursorAnnotation(second);
		// Each removal drops its cursor's column; with no cursor left, the tree goes back to
		// Property and Value.
		assertEquals(List.of("Property", "Cursor 1"), List.of(columns(tree)));
		graph.removeCursorAnnotation(first);
		assertEquals(List.of("Property", "Value"), List.of(columns(tree)));
	}

	@Test
	void timeDifferenceIsShownInMillisecondsSecondsOrMinutes() throws Exception {
		Axis x = line(1, 3, 2, 5, 4).getxAxis();
		CursorAnnotation first = cursor("C1"), second = cursor("C2");
		CursorDetailModel model = new CursorDetailModel(graph, x);
		List<String> diffs = new ArrayList<>();
		// The cursors sit at span/4 and 3*span/4, so the difference is span/2: 500, 4000, 300000
		// and 5e6.
		for (double span : new double[] { 1000, 8000, 600000, 1e7 }) {
			x.setRange(0, span);
			first.setCurrentPosition(new Point(x.getValuePosition(span / 4, false), 100), false);
			second.setCurrentPosition(new Point(x.getValuePosition(span * 3 / 4, false), 100), false);
			diffs.add(model.getDiff());
		}
		String[] units = { GraphMessages.CursorDetailModel_Milliseconds, GraphMessages.CursorDetailModel_Seconds,
				GraphMessages.CursorDetailModel_Minutes, GraphMessages.CursorDetailModel_Minutes };
		// Expected: 500 ms, 4000 ms shown as 4 s, 300000 ms shown as 5 min, and 5e6 ms still in
		// minutes, about 83.3.
		double[] values = { 500, 4, 5, 5e6 / 60000 };
		for (int i = 0; i < 4; i++) {
			assertTrue(diffs.get(i).matches("[\\d.,]+" + units[i]), diffs.get(i));
			// NumberFormat.parse reads the leading number and leaves the unit text alone; the
			// tolerance is 1%.
			assertEquals(values[i], NumberFormat.getInstance().parse(diffs.get(i)).doubleValue(), values[i] / 100);
		}
	}

	@Test
	void addedThresholdIsDraggedToItsLevelAndRemoved() {
		Axis y = line(1, 3, 2, 5, 4).getyAxis();
		pressOk();
		action.addThreshold();
		ThresholdAnnotation threshold = graph.getThresholdList().get(0);
		assertEquals("Threshold 1", threshold.getName());
		// The new threshold starts at 5, the middle of the 0..10 Y range.
		assertEquals(5, threshold.getyValue(), 1e-9);
		dragPointer(threshold.getPointer(), 20, 200, 8);
		// The tolerance is ten pixels' worth of value, since the drag lands on whole pixels.
		assertEquals(8, threshold.getyValue(), 10.0 / y.getLength());
		pressOk();
		action.removeThreshold();
		assertTrue(graph.getThresholdList().isEmpty());
		assertFalse(graph.getPlotArea().getChildren().contains(threshold));
	}

	@Test
	void thresholdDialogsCheckTheNameAndAlertWhenThereIsNone() {
		line(1, 3, 2, 5, 4);
		// With no threshold, the remove dialog shows only its alert.
		assertEquals(GraphMessages.RemoveThresholdDialog_Alert, removeDialogLabel(action::removeThreshold));
		graph.addThresholdAnnotation(new ThresholdAnnotation("Threshold 2", graph));
		List<Boolean> okEnabled = new ArrayList<>();
		typeNames(okEnabled, "", "Threshold 2", "Level");
		action.addThreshold();
		// Same name check as for cursors: the empty name and the name in use keep OK disabled.
		assertEquals(List.of(false, false, false, true), okEnabled);
		assertEquals("Level", graph.getThresholdList().get(1).getName());
	}

	@Test
	void addedMarkerSnapsToTheMiddleSampleHidesWithItsLineAndIsRemoved() {
		IDataLine line = line(1, 3, 2, 5, 4);
		line("other", 0, 0, 0, 0, 0); // on the same X axis: the dialog offers the first trace, not the axis' index
		pressOk();
		action.addMarker();
		MarkerAnnotation marker = graph.getMarkerList().get(0);
		assertEquals("Marker 1", marker.getName());
		assertSame(line.getTrace(), marker.getTrace());
		// The marker snaps to the middle sample (200, 2); the samples are compared by their text.
		assertEquals(new Sample(200, 2).toString(), marker.getCurrentSnappedSample().toString());
		graph.setDataLineVisibleState(line, false);
		// Hiding the marker's line hides the marker as well.
		assertFalse(marker.isVisible());
		graph.setDataLineVisibleState(line, true);
		pressOk();
		action.removeMarker();
		assertTrue(graph.getMarkerList().isEmpty());
		assertFalse(graph.getPlotArea().getChildren().contains(marker));
	}

	@Test
	void draggedMarkerSnapsToTheNearestSampleAndTheMoveUndoes() {
		IDataLine line = line(1, 3, 2, 5, 4);
		// Added directly, with no dialog, so it snaps without the test choosing a point.
		MarkerAnnotation marker = new MarkerAnnotation("M", line.getTrace());
		graph.addMarkerAnnotation(marker);
		ISample before = marker.getCurrentSnappedSample();
		// Child 1 is the marker's pointer figure, 12 px wide; it is dropped at x = 310, nearest to
		// the sample at x = 300.
		dragPointer((IFigure) marker.getChildren().get(1), 12, 310, 8);
		// Checks identity: the marker holds the provider's own sample object at index 3, not a
		// copy.
		assertTrue(line.getGraphDataProvider().getTraceData().get(3) == marker.getCurrentSnappedSample());
		action.activateUndo();
		// Undo puts back the very sample object the marker held before the drag.
		assertSame(before, marker.getCurrentSnappedSample());
	}

	@Test
	void markerDialogsCheckTheLineAndTheNameAndAlertWhenThereIsNone() {
		IDataLine line = line(1, 3, 2, 5, 4);
		assertEquals(GraphMessages.RemoveMarkerDialog_Alert, removeDialogLabel(action::removeMarker));
		graph.setDataLineVisibleState(line, false);
		// A hidden line makes addMarker show a native message box instead of its dialog.
		assertTrue(answersMessageBox(action::addMarker));
		graph.setDataLineVisibleState(line, true);
		graph.addMarkerAnnotation(new MarkerAnnotation("Marker 2", line.getTrace()));
		List<Boolean> okEnabled = new ArrayList<>();
		typeNames(okEnabled, "", "Marker 2", "Peak");
		action.addMarker();
		assertEquals(List.of(false, false, false, true), okEnabled);
		assertEquals("Peak", graph.getMarkerList().get(1).getName());
	}

	/** The boundaries' levels, to the pixel (a boundary takes its value from its position). */
	private List<Double> boundaryLevels() {
		List<Double> levels = new ArrayList<>();
		for (BoundaryAnnotation boundary : graph.getBoundaryList()) {
			assertTrue(graph.getPlotArea().getChildren().contains(boundary));
			levels.add(Math.round(boundary.getyValue() * 10) / 10.0);
		}
		return levels;
	}

	@Test
	void boundaryOfTheOnlyVisibleLineMarksItsMinAndMaxUntilRemoved() {
		DataLine line = (DataLine) line(1, 3, 2, 5, 4);
		// With only one visible line, no dialog is answered and the line gets boundaries at its
		// min 1 and max 5.
		action.addBoundaryLines();
		assertEquals(List.of(1.0, 5.0), boundaryLevels());
		assertTrue(line.isBoundaryLineContains());
		List<BoundaryAnnotation> added = new ArrayList<>(graph.getBoundaryList());
		pressOk();
		action.removeBoundaryLines();
		assertTrue(graph.getBoundaryList().isEmpty());
		assertFalse(line.isBoundaryLineContains());
		assertFalse(graph.getPlotArea().getChildren().containsAll(added));
	}

	@Test
	void boundaryDialogOffersEachLineWithoutBoundaryAndAll() {
		line(1, 3, 2, 5, 4);
		line("two", 6, 8);
		List<String> items = new ArrayList<>();
		onDialog(shell -> {
			Combo lines = find(shell, Combo.class, null);
			items.addAll(List.of(lines.getItems()));
			// Item 2 is the "all" entry, so both lines get boundaries: 1 and 5, then 6 and 8.
			lines.select(2);
			press(shell, GraphMessages.Dialog_Button_Okay);
		});
		action.addBoundaryLines();
		assertEquals(List.of("sig", "two", GraphMessages.BoundaryAnnotationConfigPage_allSelection), items);
		assertEquals(List.of(1.0, 5.0, 6.0, 8.0), boundaryLevels());
		List<Boolean> enabled = new ArrayList<>();
		onDialog(shell -> {
			enabled.add(find(shell, Combo.class, null).isEnabled());
			enabled.add(find(shell, Button.class, GraphMessages.Dialog_Button_Okay).isEnabled());
			press(shell, GraphMessages.Dialog_Button_Cancel);
		});
		action.addBoundaryLines();
		// Once every line has boundaries, the combo and OK are both disabled, so the dialog is
		// cancelled.
		assertEquals(List.of(false, false), enabled);
	}

	@Test
	void boundaryErrorsAreReportedInAMessageBox() {
		// With no line at all, both adding and removing report through a message box.
		assertTrue(answersMessageBox(action::addBoundaryLines));
		assertTrue(answersMessageBox(action::removeBoundaryLines));
		IDataLine flat = line(2, 2, 2);
		// A flat line (min = max = 2) cannot get a boundary, so adding reports an error and none
		// is created.
		assertFalse(action.createBoundaryLine(flat));
		assertTrue(answersMessageBox(action::addBoundaryLines));
		assertTrue(graph.getBoundaryList().isEmpty());
	}

	private List<Annotation> annotations() {
		// Collects the Annotation children of the plot area in child order.
		List<Annotation> annotations = new ArrayList<>();
		for (Object child : graph.getPlotArea().getChildren()) {
			if (child instanceof Annotation) {
				annotations.add((Annotation) child);
			}
		}
		return annotations;
	}

	@Test
	void annotationDialogAddsAnUndoableSnappedAnnotationAndRemovesIt() {
		IDataLine line = line(1, 3, 2, 5, 4);
		onDialog(shell -> {
			find(shell, Text.class, null).setText("A");
			press(shell, GraphMessages.Dialog_Button_Okay);
		});
		action.showAddAnnotationDialog();
		Annotation added = annotations().get(0);
		assertEquals("A", added.getName());
		// With snapping on by default, the new annotation takes the only trace.
		assertSame(line.getTrace(), added.getTrace());
		// Undo takes the annotation out of the plot area and redo puts it back, so that the remove
		// dialog has one to remove.
		action.activateUndo();
		assertTrue(annotations().isEmpty());
		action.activateRedo();
		pressOk();
		action.showRemoveAnnotationDialog();
		assertTrue(annotations().isEmpty());
	}

	@Test
	void annotationDialogsCheckTheNameOfferAxesWithoutSnapAndAlertWhenThereIsNone() {
		line(1, 3, 2, 5, 4);
		assertEquals(GraphMessages.RemoveAnnotationDialogExt_Alert, removeDialogLabel(action::showRemoveAnnotationDialog));
		graph.addAnnotation(new Annotation("A", graph.primaryXAxis, graph.primaryYAxis));
		List<Boolean> okEnabled = new ArrayList<>();
		List<String> axes = new ArrayList<>();
		onDialog(shell -> {
			Button ok = find(shell, Button.class, GraphMessages.Dialog_Button_Okay);
			okEnabled.add(ok.isEnabled());
			find(shell, Text.class, null).setText("A");
			okEnabled.add(ok.isEnabled());
			find(shell, Text.class, null).setText("Free");
			okEnabled.add(ok.isEnabled());
			Button snap = find(shell, Button.class, Messages.Annotation_TraceSnapTT);
			// Unchecking snap and sending Selection makes the dialog offer axes instead of traces.
			snap.setSelection(false);
			snap.notifyListeners(SWT.Selection, new Event());
			axes.addAll(List.of(find(shell, Combo.class, null).getItems()));
			find(shell, Combo.class, null).select(1);
			press(shell, GraphMessages.Dialog_Button_Okay);
		});
		action.showAddAnnotationDialog();
		// The initial name and the name "A" already in use keep OK disabled; "Free" enables it.
		assertEquals(List.of(false, false, true), okEnabled);
		// The combo lists the primary X axis by its default title, then the line's "Time" axis.
		assertEquals(List.of(GraphMessages.XAxisDefaultTitle, "Time"), axes);
		Annotation free = annotations().get(1);
		assertEquals(null, free.getTrace());
		assertSame(graph.primaryXAxis, free.getXAxis());
	}
}
