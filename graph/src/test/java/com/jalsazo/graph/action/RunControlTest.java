/*
 * Tests the run controls of the graph: start, pause, pause-and-stop, stop, clear, reset and expand
 * X axis. Live lines come from fixture.graphComponent.addMeasurement; their samples arrive through
 * the fixture's update manager and are handled by consumer threads, so the tests wait on the UI
 * thread with fixture.waitUntil before checking buffers. After Start, settle must run before
 * samples are sent, because the consumers' first pass clears the line. The samples helper here is
 * shared with ManualImportTest.
 */
package com.jalsazo.graph.action;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.dataprovider.Sample;
import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.csstudio.swt.xygraph.undo.ZoomType;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.CursorAnnotation;
import com.jalsazo.graph.annotation.MarkerAnnotation;
import com.jalsazo.graph.annotation.ThresholdAnnotation;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.constant.GraphActionState;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.ui.component.GraphComponent;
import com.jalsazo.graph.ui.component.configuration.ToolElement;

/** Start, pause, stop, clear samples, reset (fit all) and expand X axis. */
class RunControlTest {

	/**
	 * The x of the first sample in the lists made by samples().
	 */
	private static final double T0 = 1_700_000_000_000.0;

	private final GraphFixture fixture = new GraphFixture();
	private final XYGraphExt graph = fixture.graph;
	private final IActionHandler action = graph.getAction();

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	/** Through the toolbar, the run tools drive the lines, the subscription and each other. */
	@Test
	void runToolsDriveTheLines() {
		fixture.withTools();
		fixture.graphComponent.addMeasurement("sig", "Sine", "V", null, null);
		IDataLine line = graph.getDataLineByID("sig");

		press(ToolElement.START);
		settle();
		assertEquals(GraphActionState.START, action.getCurrentState());
		assertEquals(GraphActionState.START, line.getGraphActionState());
		// Start subscribes the line's measurement with the update manager.
		assertArrayEquals(new Object[] { "sig" }, fixture.updateManager.getMeasurementIDs());
		// Enabled states are given as start, pause, stop: running allows only Pause and Stop.
		assertEnabled(false, true, true);
		fixture.deliver("sig", 5);
		fixture.waitUntil(() -> line.getSampleBuffer().size() == 5);

		press(ToolElement.PAUSE);
		assertEquals(GraphActionState.PAUSE, action.getCurrentState());
		assertEquals(GraphActionState.PAUSE, line.getGraphActionState());
		// While paused, Start and Stop are enabled and Pause is not.
		assertEnabled(true, false, true);

		fixture.stop();
		assertEquals(GraphActionState.STOP, line.getGraphActionState());
		// Stop ends the subscription and leaves only Start enabled.
		assertEquals(0, fixture.updateManager.getMeasurementIDs().length);
		assertEnabled(true, false, false);
	}

	/** Start from STOP wipes the old samples and every annotation. */
	@Test
	void startFromStopWipesSamplesAndAnnotations() {
		IDataLine line = startedLine();
		fixture.deliver("sig", 5);
		fixture.waitUntil(() -> line.getSampleBuffer().size() == 5);
		fixture.stop();
		graph.addCursorAnnotation(new CursorAnnotation("c", graph));
		graph.addThresholdAnnotation(new ThresholdAnnotation("t", graph));
		graph.addMarkerAnnotation(new MarkerAnnotation("m", line.getTrace()));

		// Start from STOP removes every annotation at once; the samples are cleared only after the
		// consumers' first pass.
		action.start();
		assertTrue(graph.getCursorList().isEmpty());
		assertTrue(graph.getThresholdList().isEmpty());
		assertTrue(graph.getMarkerList().isEmpty());
		settle();
		assertTrue(line.getSampleBuffer().isEmpty());
	}

	/**
	 * Pause acts only from START and holds new samples back; Start from PAUSE clears only the cursors
	 * and replays the held samples.
	 */
	@Test
	void pauseHoldsSamplesThatStartReplays() {
		fixture.graphComponent.addMeasurement("sig", "Sine", "V", null, null);
		IDataLine line = graph.getDataLineByID("sig");
		// Pause from STOP changes nothing.
		action.pause();
		assertEquals(GraphActionState.STOP, action.getCurrentState());

		action.start();
		settle();
		send(1, 2);
		fixture.waitUntil(() -> line.getSampleBuffer().size() == 2);
		action.pause();
		// pause(true) while already paused leaves the state PAUSE, since pause acts only from
		// START.
		action.pause(true);
		assertEquals(GraphActionState.PAUSE, action.getCurrentState());
		graph.addCursorAnnotation(new CursorAnnotation("c", graph));
		graph.addThresholdAnnotation(new ThresholdAnnotation("t", graph));

		send(10, 11, 12);
		fixture.waitUntil(() -> line.getPauseSampleBuffer().size() == 3);
		// Samples sent while paused go to the pause buffer; the main buffer keeps its two samples.
		assertEquals(2, line.getSampleBuffer().size());

		action.start();
		assertTrue(graph.getCursorList().isEmpty());
		// Start from PAUSE removes the cursors but keeps the threshold.
		assertEquals(1, graph.getThresholdList().size());
		fixture.waitUntil(() -> yValues(line).containsAll(Set.of(10.0, 11.0, 12.0)));
		assertTrue(line.getPauseSampleBuffer().isEmpty());
	}

	/** pause(true) pauses the lines and ends their subscription. */
	@Test
	void pauseAndStopUnsubscribes() {
		IDataLine line = startedLine();
		// From START, pause(true) gives the action state PAUSE_AND_STOP while the line itself
		// reports PAUSE.
		action.pause(true);
		assertEquals(GraphActionState.PAUSE_AND_STOP, action.getCurrentState());
		assertEquals(GraphActionState.PAUSE, line.getGraphActionState());
		assertEquals(0, fixture.updateManager.getMeasurementIDs().length);
	}

	/** Stop widens the time axis to cover the line's data. */
	@Test
	void stopWidensTheTimeAxisToTheData() {
		IDataLine line = startedLine();
		fixture.deliver("sig", 5);
		fixture.waitUntil(() -> line.getSampleBuffer().size() == 5);
		action.pause();
		pass(300); // lets a scroll already under way finish; paused lines are not scrolled
		double first = line.getSampleBuffer().get(0).getXValue();
		// Puts the X range wholly before the data, so that Stop has to widen it.
		line.getxAxis().setRange(new Range(first - 2000, first - 1000));

		fixture.stop();
		Range range = line.getxAxis().getRange();
		// The lower end is kept and the upper end is moved to cover the first sample.
		assertEquals(first - 2000, range.getLower());
		assertTrue(range.getUpper() >= first, range.toString());
	}

	/** While a line's consumer handles the stop, the line's lock stays free for the UI thread's calls. */
	@Test
	void stoppingLineLeavesItsLockFree() throws InterruptedException {
		IDataLine line = startedLine();
		action.stop();
		// Thread.sleep blocks the UI thread without running events while the consumer handles the
		// stop.
		Thread.sleep(200); // the consumer handles the stop while the UI thread runs no events
		Thread change = new Thread(() -> line.setGraphActionState(GraphActionState.STOP));
		change.start();
		// If the thread is still alive after 1 s, setGraphActionState was waiting on the line's
		// lock.
		change.join(1000);
		boolean blocked = change.isAlive();
		// Lets the UI thread run its queued events before the result is asserted.
		pass(300);
		assertFalse(blocked);
	}

	/** Clear empties the live lines and removes the annotations; manually loaded lines keep their data. */
	@Test
	void clearEmptiesLiveLinesOnly() {
		IDataLine line = startedLine();
		fixture.deliver("sig", 5);
		fixture.waitUntil(() -> line.getSampleBuffer().size() == 5);
		// A line loaded with importManually is MANUAL, so clear keeps its four samples.
		action.importManually("/data/run1.csv", null, "V", "manual", null, null, samples(T0, 4));
		IDataLine manual = graph.getDataLineByID("manual");
		graph.addCursorAnnotation(new CursorAnnotation("c", graph));
		graph.addThresholdAnnotation(new ThresholdAnnotation("t", graph));
		graph.addMarkerAnnotation(new MarkerAnnotation("m", line.getTrace()));

		fixture.graphComponent.clear();
		assertTrue(graph.getCursorList().isEmpty());
		assertTrue(graph.getThresholdList().isEmpty());
		assertTrue(graph.getMarkerList().isEmpty());
		assertTrue(line.getSampleBuffer().isEmpty());
		assertEquals(4, manual.getSampleBuffer().size());
	}

	/** Reset ends the zoom mode and fits the axes: the live time axis to at least 180 s, others exactly. */
	@Test
	void resetFitsTheAxesToTheData() {
		fixture.graphComponent.addMeasurement("sig", "Sine", "V", null, null);
		IDataLine live = graph.getDataLineByID("sig");
		IDataLine other = graph.addDataLine("Run", "A", "Other", "other", DataLineState.MANUAL);
		live.addSampleList(samples(T0, 51));
		other.addSampleList(samples(T0, 51));
		action.activateRubberZoom();
		live.getxAxis().setRange(new Range(0, 1));
		other.getxAxis().setRange(new Range(0, 1));
		// Ranges are set well away from the data, so the reset has to change each of them.
		live.getyAxis().setRange(new Range(100, 200));

		action.resetGraph();
		assertEquals(ZoomType.NONE, graph.getZoomType());
		// 51 samples 200 apart span 10 s, but the live time axis is widened to at least 180 s.
		assertEquals(new Range(T0, T0 + 180_000), live.getxAxis().getRange());
		// The manual line is fitted exactly: 50 intervals of 200 give T0..T0 + 10000.
		assertEquals(new Range(T0, T0 + 10_000), other.getxAxis().getRange());
		Range y = live.getyAxis().getRange();
		// y runs 0..50, so the fitted range must contain 0..50 and stay below the 100 it was
		// given.
		assertTrue(y.getLower() <= 0 && y.getUpper() >= 50 && y.getUpper() < 100, y.toString());
	}

	/** Lines sharing an X axis get one date axis each, after a pause that drops the cursors. */
	@Test
	void expandGivesEverySharedLineItsOwnXAxis() {
		GraphComponent gc = fixture.graphComponent;
		gc.addMeasurement("a", "Sine", "V", null, null);
		gc.addMeasurement("b", "Ramp", "V", null, null);
		gc.addMeasurement("c", "Temp", "°C", null, null);
		// All three lines start on one X axis; after expanding, "a" keeps it and "b" and "c" each
		// get a new one.
		Axis shared = graph.getDataLineByID("a").getxAxis();
		action.start();
		graph.addCursorAnnotation(new CursorAnnotation("k", graph));

		action.expandXAxis();
		// Expanding pauses the run and removes the cursors.
		assertEquals(GraphActionState.PAUSE, action.getCurrentState());
		assertTrue(graph.getCursorList().isEmpty());
		assertSame(shared, graph.getDataLineByID("a").getxAxis());
		for (String id : List.of("b", "c")) {
			IDataLine line = graph.getDataLineByID(id);
			Axis own = line.getxAxis();
			assertNotSame(shared, own);
			// The new axis is titled with the shared axis' title followed by the line's name.
			assertEquals(shared.getTitle() + line.getDataLineName(), own.getTitle());
			assertSame(own, line.getTrace().getXAxis());
			assertTrue(graph.getXAxisList().contains(own));
			assertTrue(own.isDateEnabled());
		}
	}

	/** Start gives every line a running consumer. */
	@Test
	void everyStartedLineConsumes() {
		for (int i = 0; i < 40; i++) {
			fixture.graphComponent.addMeasurement("s" + i, "S" + i, "V", null, null);
		}
		action.start();
		// Waits until every consumer thread is running, so that a sample given to any of the 40
		// lines is taken in.
		fixture.awaitConsumers();
		for (IDataLine line : graph.getDataLineList()) {
			line.updateData(System.currentTimeMillis(), 1);
		}
		fixture.waitUntil(() -> graph.getDataLineList().stream().allMatch(line -> line.getSampleBuffer().size() == 1));
	}

	/**
	 * Lets the given time pass through fixture.waitUntil, the same way the tests wait for
	 * everything else.
	 */
	private void pass(long millis) {
		long end = System.currentTimeMillis() + millis;
		fixture.waitUntil(() -> System.currentTimeMillis() > end);
	}

	private IDataLine startedLine() {
		// Adds "sig", starts it and waits for the consumers, which leaves an empty, subscribed
		// line.
		fixture.graphComponent.addMeasurement("sig", "Sine", "V", null, null);
		action.start();
		settle();
		return graph.getDataLineByID("sig");
	}

	/** Lets the consumer threads make their first pass after Start, which clears the line. */
	private void settle() {
		fixture.awaitConsumers();
	}

	/** Sends the values for "sig" through the update manager, 20 ms apart, as a device does. */
	private void send(double... values) {
		for (double value : values) {
			// Each value gets the current time as its x, and the 20 ms pause between values gives
			// them distinct times.
			fixture.updateManager.deliver("sig", System.currentTimeMillis(), value);
			pass(20);
		}
	}

	private static Set<Double> yValues(IDataLine line) {
		return line.getSampleBuffer().stream().map(ISample::getYValue).collect(Collectors.toSet());
	}

	/** n samples from x0 on, 200 ms apart (the sampling interval, so no gap is filled), y = 0, 1, 2 ... */
	static List<ISample> samples(double x0, int n) {
		List<ISample> samples = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			// For example, samples(T0, 5) gives x = T0, T0 + 200, ... T0 + 800 with y = 0 to 4.
			samples.add(new Sample(x0 + i * 200.0, i));
		}
		return samples;
	}

	private void press(ToolElement element) {
		tool(element).notifyListeners(SWT.Selection, new Event());
	}

	private void assertEnabled(boolean start, boolean pause, boolean stop) {
		assertEquals(List.of(start, pause, stop), List.of(tool(ToolElement.START).isEnabled(),
				tool(ToolElement.PAUSE).isEnabled(), tool(ToolElement.STOP).isEnabled()));
	}

	private ToolItem tool(ToolElement element) {
		// Searches every toolbar in the toolbar composite for the item whose tooltip is the
		// element's text; if none matches, it fails with AssertionError.
		for (Control control : fixture.composite.getToolbarComposite().getChildren()) {
			if (control instanceof ToolBar bar) {
				for (ToolItem item : bar.getItems()) {
					if (element.getText().equals(item.getToolTipText())) {
						return item;
					}
				}
			}
		}
		throw new AssertionError(element + " is not on the toolbar");
	}
}
