package com.jalsazo.graph.ui.component;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.dataprovider.Sample;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.CursorAnnotation;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.constant.GraphActionState;
import com.jalsazo.graph.constant.GraphState;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.listener.IDataLineListener;

/**
 * The graph is created, measurements are added (with their argument checks), fed through the
 * update manager and removed again.
 */
class GraphComponentTest {

	/**
	 * Field initializers run in order, so fixture exists before its component and graph are read.
	 */
	private final GraphFixture fixture = new GraphFixture();
	private final GraphComponent gc = fixture.graphComponent;
	private final XYGraphExt graph = fixture.graph;

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	@Test
	void startedLineReceivesTheDeliveredValues() {
		gc.addMeasurement("sig", "Sine", "V", -1.5, 1.5);
		IDataLine line = graph.getDataLineByID("sig");
		graph.getAction().start();
		assertEquals(1, fixture.updateManager.getMeasurementIDs().length);
		// Waits for the consumer threads' first pass; values delivered before it could be cleared
		// away with it.
		fixture.awaitConsumers();
		for (int i = 0; i < 5; i++) {
			fixture.updateManager.deliver("sig", System.currentTimeMillis() + 10, 0.5);
			// "other" has no line, and its values must leave "sig" untouched.
			fixture.updateManager.deliver("other", System.currentTimeMillis() + 10, 0.5);
			fixture.pause(30);
		}
		fixture.waitUntil(() -> line.getGraphDataProvider().getSize() > 0);
		assertEquals(0.5, line.getGraphDataProvider().getSample(0).getYValue());
		assertTrue(graph.getPlotArea().getTraceList().contains(line.getTrace()));
		fixture.stop();
		// Stopping unsubscribes every line, so the manager holds no ids.
		assertEquals(0, fixture.updateManager.getMeasurementIDs().length);
	}

	/** Lines with the same unit share a Y axis; LIVE lines share the live X axis. */
	@Test
	void measurementsGetAnAxisPerUnit() {
		gc.addMeasurement("a", "Sine", "V", -2.0, 3.0);
		// Same unit "V" as line a, so it reuses a's Y axis, whose range stays -2 to 3.
		gc.addMeasurement("b", "Ramp", "V", null, null);
		gc.addMeasurement("c", "Temp", "°C", null, null);
		IDataLine a = graph.getDataLineByID("a");
		IDataLine b = graph.getDataLineByID("b");
		IDataLine c = graph.getDataLineByID("c");

		assertEquals(List.of(a, b, c), graph.getDataLineList());
		assertTrue(graph.getPlotArea().getTraceList().containsAll(List.of(a.getTrace(), b.getTrace(), c.getTrace())));
		assertEquals("V", a.getyAxis().getTitle());
		assertSame(a.getyAxis(), b.getyAxis());
		assertEquals("°C", c.getyAxis().getTitle());
		assertEquals(GraphComponent.getLiveXAxisTitle(), a.getxAxis().getTitle());
		assertSame(a.getxAxis(), c.getxAxis());
		assertSame(a.getxAxis(), graph.getLiveXAxis());
		assertEquals(DataLineState.LIVE, a.getDataLineState());
		assertEquals(GraphActionState.STOP, a.getGraphActionState());
		// Adding lines to a stopped graph subscribes nothing.
		assertEquals(0, fixture.updateManager.getMeasurementIDs().length);
	}

	/** The caller's range is applied only for min &lt; max with both bounds given. */
	@Test
	void rangeAppliesOnlyWhenMinIsBelowMax() {
		gc.addMeasurement("free", "Free", "W", null, null);
		// The range of a fresh axis with no bounds applied, used as the reference for the refused
		// cases below.
		Range untouched = graph.getDataLineByID("free").getyAxis().getRange();
		gc.addMeasurement("ok", "Ok", "V", -2.0, 3.0);
		// min 5 above max 1, so it is ignored; 176 has equal bounds and 177 has one null bound,
		// and both are ignored the same way.
		gc.addMeasurement("reversed", "Reversed", "A", 5.0, 1.0);
		gc.addMeasurement("equal", "Equal", "Hz", 4.0, 4.0);
		gc.addMeasurement("half", "Half", "bar", null, 4.0);

		assertEquals(new Range(-2.0, 3.0), graph.getDataLineByID("ok").getyAxis().getRange());
		assertEquals(untouched, graph.getDataLineByID("reversed").getyAxis().getRange());
		assertEquals(untouched, graph.getDataLineByID("equal").getyAxis().getRange());
		assertEquals(untouched, graph.getDataLineByID("half").getyAxis().getRange());
	}

	/** Null id, unit or name and a second line with the same id are refused. */
	@Test
	void nullArgumentsAndDuplicateIdsAreRefused() {
		assertThrows(IllegalArgumentException.class, () -> gc.addMeasurement(null, "Sine", "V", null, null));
		assertThrows(IllegalArgumentException.class, () -> gc.addMeasurement("a", "Sine", null, null, null));
		assertThrows(IllegalArgumentException.class, () -> gc.addMeasurement("a", null, "V", null, null));
		assertTrue(graph.getDataLineList().isEmpty());

		gc.addMeasurement("a", "Sine", "V", null, null);
		// A duplicate id is refused even with another name and unit, and the first line is kept.
		assertThrows(IllegalArgumentException.class, () -> gc.addMeasurement("a", "Other", "A", null, null));
		assertEquals(1, graph.getDataLineList().size());
		assertEquals("Sine", graph.getDataLineByID("a").getDataLineName());
	}

	/** A unit or X title ending in '#' and digits opens an error box and adds no line. */
	@Test
	void unitOrXTitleEndingInHashDigitsShowsAnErrorBox() {
		// "V#" has no digits after the '#', so no box opens, the message is null and the line is
		// added.
		assertNull(messageOfBoxOpenedBy(() -> gc.addMeasurement("a", "Sine", "V#", null, null)));
		assertNotNull(graph.getDataLineByID("a"));

		assertTrue(messageOfBoxOpenedBy(() -> gc.addMeasurement("b", "Sine", "mV#2", null, null)).endsWith("mV#2"));
		// Seven-argument overload, here with X title "Time#3" and MANUAL state; the message ends
		// with the offending title.
		assertTrue(messageOfBoxOpenedBy(() -> gc.addMeasurement("c", "Sine", "V", "Time#3", DataLineState.MANUAL, null, null))
				.endsWith("Time#3"));
		assertNull(graph.getDataLineByID("b"));
		assertNull(graph.getDataLineByID("c"));
		// A refused measurement leaves no Y axis behind for its unit.
		assertNull(graph.getYAxisByTitle("mV#2"));
	}

	/** A line added while the graph runs is subscribed at once. */
	@Test
	void lineAddedWhileRunningIsSubscribedAtOnce() {
		gc.addMeasurement("a", "Sine", "V", null, null);
		start();
		gc.addMeasurement("b", "Ramp", "V", null, null);
		settle();
		assertTrue(List.of(fixture.updateManager.getMeasurementIDs()).contains("b"));
		assertEquals(GraphActionState.START, graph.getDataLineByID("b").getGraphActionState());
		fixture.updateManager.deliver("b", System.currentTimeMillis(), 7);
		IDataLine b = graph.getDataLineByID("b");
		// Exactly one sample is expected, because settle let the first pass clear the line before
		// the value arrived.
		fixture.waitUntil(() -> b.getSampleBuffer().size() == 1);
	}

	/** A LIVE value without time (null or not positive) is stamped with the current time. */
	@Test
	void liveValuesWithoutTimeGetTheCurrentTime() {
		gc.addMeasurement("a", "Sine", "V", null, null);
		IDataLine line = graph.getDataLineByID("a");
		start();
		long before = System.currentTimeMillis();
		// A null time and a negative time (-5) must both be replaced with a time no earlier than
		// before.
		gc.updateMeasurement("a", null, 1);
		gc.updateMeasurement("a", -5, 2);
		fixture.waitUntil(() -> line.getSampleBuffer().size() >= 2);
		for (ISample sample : line.getSampleBuffer()) {
			assertTrue(sample.getXValue() >= before, sample.toString());
		}
	}

	/** A value for an id without a line is dropped before any worker thread sees it. */
	@Test
	void valueForUnknownIdIsDropped() throws Exception {
		gc.addMeasurement("a", "Sine", "V", null, null);
		start();
		List<Throwable> failures = new ArrayList<>();
		// Swaps in a default handler that collects exceptions from worker threads; the finally
		// block puts the old one back.
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(e));
		try {
			gc.updateMeasurement("unknown", System.currentTimeMillis(), 1);
			// Waiting for a's sample gives the earlier unknown-id call time to fail on a worker
			// thread if it were going to.
			gc.updateMeasurement("a", System.currentTimeMillis(), 2);
			IDataLine line = graph.getDataLineByID("a");
			fixture.waitUntil(() -> line.getSampleBuffer().size() == 1);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		// List.of() equals an empty ArrayList, so this passes only if nothing was caught.
		assertEquals(List.of(), failures);
	}

	/** Values delivered one after another reach the line in that order. */
	@Test
	void deliveredValuesKeepTheirOrder() {
		gc.addMeasurement("sig", "Sine", "V", null, null);
		IDataLine line = graph.getDataLineByID("sig");
		start();
		long now = System.currentTimeMillis();
		List<Double> sent = new ArrayList<>();
		for (int i = 0; i < 300; i++) {
			// X runs now+1 to now+300, strictly rising, and y equals i, so the buffer must read
			// 0.0 to 299.0 in order.
			fixture.updateManager.deliver("sig", now + i + 1, i);
			sent.add((double) i);
		}
		fixture.waitUntil(() -> line.getSampleBuffer().size() == 300);
		assertEquals(sent, line.getSampleBuffer().stream().map(ISample::getYValue).toList());
	}

	/** Values handed to a started line while its consumer drains it are all taken over. */
	@Test
	void valuesArrivingWhileTheLineIsDrainedAreAllKept() {
		gc.addMeasurement("sig", "Sine", "V", null, null);
		IDataLine line = graph.getDataLineByID("sig");
		AtomicInteger taken = new AtomicInteger();
		// A dynamic proxy listener that counts only addSample calls with a List argument and
		// ignores every other callback.
		line.addDataLineListener((IDataLineListener) Proxy.newProxyInstance(IDataLineListener.class.getClassLoader(),
				new Class<?>[] { IDataLineListener.class }, (proxy, method, args) -> {
					if (method.getName().equals("addSample") && args[0] instanceof List<?> samples) {
						taken.addAndGet(samples.size());
					}
					return null;
				}));
		start();
		long now = System.currentTimeMillis();
		// A producer thread feeds 300000 values straight into the line, bypassing the update
		// manager.
		new Thread(() -> {
			for (int i = 0; i < 300_000; i++) {
				line.updateData(now + i, i);
				// Every 100 values it parks about 50 µs, so the consumer drains while new values
				// keep coming.
				if (i % 100 == 0) {
					LockSupport.parkNanos(50_000);
				}
			}
		}).start();
		// The count must reach exactly 300000: a lost value keeps it short, and an extra one takes
		// it past, so waitUntil never sees equality.
		fixture.waitUntil(() -> taken.get() == 300_000);
	}

	/** Samples added twice before the display runs the queued update are both drawn. */
	@Test
	void batchesAddedBeforeTheDisplayRunsAreAllDrawn() {
		gc.addMeasurement("sig", "Sine", "V", null, null);
		IDataLine line = graph.getDataLineByID("sig");
		// Samples start at the X axis' lower bound, so all of them fall in the visible range.
		double x0 = line.getxAxis().getRange().getLower();
		line.addSampleList(samples(x0, 0, 100, 0));
		// The first batch is drawn before the next two are added back to back.
		fixture.waitUntil(() -> !line.getGraphDataProvider().getTraceData().isEmpty());
		// Places 100 to 104 are x0+20000 to x0+20800 with y=50, followed by places 105 to 124 with
		// y=0.
		line.addSampleList(samples(x0, 100, 5, 50));
		line.addSampleList(samples(x0, 105, 20, 0));
		// x0+105*200 is x0+21000, so the last trace point passing it shows that the third batch
		// was drawn.
		fixture.waitUntil(() -> line.getGraphDataProvider().getTraceData().getLast().getXValue() > x0 + 105 * 200);
		// Only the middle batch has y=50, so finding it shows that this batch was not lost when
		// the third one came in.
		assertTrue(line.getGraphDataProvider().getTraceData().stream().anyMatch(sample -> sample.getYValue() == 50));
	}

	/** The line, its unshared axes and its subscription go; the last line brings the default axes back. */
	@Test
	void removedLineLeavesThePlotAndTheManager() {
		gc.addMeasurement("a", "Sine", "V", null, null);
		gc.addMeasurement("b", "Temp", "°C", null, null);
		IDataLine a = graph.getDataLineByID("a");
		graph.getAction().start();

		gc.removeMeasurement("a");
		assertNull(graph.getDataLineByID("a"));
		assertFalse(graph.getPlotArea().getTraceList().contains(a.getTrace()));
		// The "V" axis was used only by a, so it goes with a.
		assertNull(graph.getYAxisByTitle("V"));
		assertSame(a.getxAxis(), graph.getDataLineByID("b").getxAxis());
		// The live X axis is shared with b, so it stays.
		assertTrue(graph.getXAxisList().contains(a.getxAxis()));
		assertArrayEquals(new Object[] { "b" }, fixture.updateManager.getMeasurementIDs());

		// A cursor added here must be cleared together with the last line.
		graph.addCursorAnnotation(new CursorAnnotation("c1", graph));
		gc.removeMeasurement("b");
		assertTrue(graph.getDataLineList().isEmpty());
		assertFalse(graph.getXAxisList().contains(a.getxAxis()));
		assertNull(graph.getLiveXAxis());
		// With no lines left, the default primary X axis is back with its default title and is
		// visible.
		assertEquals(XYGraphExt.XAxisDefaultTitle, graph.primaryXAxis.getTitle());
		assertTrue(graph.primaryXAxis.isVisible());
		assertTrue(graph.getCursorList().isEmpty());
		assertEquals(0, fixture.updateManager.getMeasurementIDs().length);
	}

	/** An unknown id is ignored; when only CSV lines remain the graph turns to IMPORTCSV. */
	@Test
	void removingTheLastLiveLineLeavesCsvState() {
		gc.addMeasurement("a", "Sine", "V", null, null);
		// A CSV line with IMPORTCSV state and the file name as its X title.
		gc.addMeasurement("csv", "Recorded", "V", "run.csv", DataLineState.IMPORTCSV, null, null);
		gc.removeMeasurement("unknown");
		assertEquals(2, graph.getDataLineList().size());
		assertEquals(GraphActionState.STOP, graph.getAction().getCurrentState());

		gc.removeMeasurement("a");
		// Only the CSV line remains, so both the action and the graph move to IMPORTCSV.
		assertEquals(GraphActionState.IMPORTCSV, graph.getAction().getCurrentState());
		assertEquals(GraphState.IMPORTCSV, graph.getGraphState());
		assertNotNull(graph.getDataLineByID("csv"));
	}

	/** n samples with y, 200 ms apart from the from-th place after x0. */
	private static List<ISample> samples(double x0, int from, int n, double y) {
		List<ISample> samples = new ArrayList<>();
		for (int i = from; i < from + n; i++) {
			samples.add(new Sample(x0 + i * 200.0, y));
		}
		return samples;
	}

	/** Starts the graph and lets the lines' consumer threads make their first pass (see settle). */
	private void start() {
		graph.getAction().start();
		settle();
	}

	/** Lets the consumer threads make their first pass, which clears the line. */
	private void settle() {
		fixture.awaitConsumers();
	}

	/**
	 * Runs the action under a timer that, if a modal message box is open by then, reads its message and closes
	 * it with Escape. Returns the message, or null when no box was open.
	 */
	private String messageOfBoxOpenedBy(Runnable action) {
		Display display = fixture.display;
		// One-element arrays, so the timer lambda can write results back.
		String[] message = { null };
		boolean[] fired = { false };
		// The timer fires on the UI thread after 200 ms; while an open box blocks action.run in
		// its own event loop, it runs inside that loop.
		display.timerExec(200, () -> {
			fired[0] = true;
			try {
				// getModalDialog is not public on Display, so it is reached by reflection.
				Method modal = Display.class.getDeclaredMethod("getModalDialog");
				modal.setAccessible(true);
				if (modal.invoke(display) instanceof MessageBox box) {
					message[0] = box.getMessage();
					// Posts Escape down and up, which closes the box and lets action.run return.
					for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
						Event key = new Event();
						key.type = type;
						key.character = SWT.ESC;
						key.keyCode = SWT.ESC;
						display.post(key);
					}
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		action.run();
		// When no box opened, action.run returns at once; waiting for the timer still makes null a
		// sure answer.
		fixture.waitUntil(() -> fired[0]);
		return message[0];
	}
}
