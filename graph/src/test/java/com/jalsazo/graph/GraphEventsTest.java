/*
 * Checks, in one scenario, which notifications the graph's listeners receive and in what order.
 * One Recorder acts as graph, cursor and data-line listener and writes each event as a short
 * string into a thread-safe list. Sample values and clearSamples calls are kept apart from that
 * list. The action-state listener writes its property changes into the same event list. The last
 * assertion compares the whole sequence, so an extra, missing or reordered notification fails the
 * test.
 */
package com.jalsazo.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.dataprovider.Sample;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.annotation.CursorAnnotation;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.listener.ICursorListener;
import com.jalsazo.graph.listener.IDataLineListener;
import com.jalsazo.graph.listener.IGraphListener;

/** Graph, cursor, action-state and data-line listeners hear what happens to the graph. */
class GraphEventsTest {

	private final GraphFixture fixture = new GraphFixture();
	private final XYGraphExt graph = fixture.graph;
	private final List<String> events = new CopyOnWriteArrayList<>();
	private final List<Double> samples = new CopyOnWriteArrayList<>();
	private final AtomicInteger cleared = new AtomicInteger();

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	/**
	 * The sample removal, screen and line removal callbacks are left empty because the scenario
	 * does not check them.
	 */
	private class Recorder implements IGraphListener, ICursorListener, IDataLineListener {
		public void dataLineAdd(IDataLine line) { events.add("add " + line.getDataLineID()); }
		public void dataLineRemove(IDataLine line) { events.add("remove " + line.getDataLineID()); }
		public void updateDataLine(IDataLine line) { events.add("update " + line.getDataLineID()); }
		public void dataLineClear(List<IDataLine> lines) { events.add("clear " + lines.size()); }
		public void dataLineDisable(IDataLine line) { events.add("disable " + line.getDataLineID()); }
		public void dataLineEnable(IDataLine line) { events.add("enable " + line.getDataLineID()); }
		public void cursorAdded(CursorAnnotation cursor) { events.add("cursor+ " + cursor.getName()); }
		public void cursorRemove(CursorAnnotation cursor) { events.add("cursor- " + cursor.getName()); }
		public void cursorUpdated(XYGraphExt graph) { events.add("cursor~"); }
		public void addSample(ISample sample, IDataLine line) { samples.add(sample.getYValue()); }
		public void addSample(List<ISample> list, IDataLine line) { list.forEach(s -> samples.add(s.getYValue())); }
		public void removeSample(ISample sample) { }
		public void removeSample(List<ISample> list) { }
		public void clearScreen() { }
		public void removeDataLine() { }
		public void clearSamples() { cleared.incrementAndGet(); }
	}

	@Test
	void listenersHearStatesLinesSamplesAndCursors() {
		Recorder recorder = new Recorder();
		graph.addGraphListener(recorder);
		graph.addCursorListener(recorder);
		graph.getAction().addListener(e -> events.add(e.getPropertyName() + " " + e.getOldValue() + ">" + e.getNewValue()));
		// Starting and then stopping first records the two state changes. fixture.stop also runs
		// the event loop while the lines finish stopping.
		graph.getAction().start();
		fixture.stop();
		fixture.graphComponent.addMeasurement("sig", "Sine", "V", null, null);
		IDataLine line = graph.getDataLineByID("sig");
		// The line listener is attached after the line exists, so "enable sig" and "add sig" come
		// only from the graph listener.
		line.addDataLineListener(recorder);

		// The three samples are expected to reach the line listener as the y values 0, 1 and 2.
		line.addSampleList(List.of(new Sample(1000, 0), new Sample(1200, 1), new Sample(1400, 2)));
		graph.getAction().clear();
		graph.setDataLineVisibleState(line, false);
		graph.setDataLineVisibleState(line, true);
		graph.updateDataLine(line);
		CursorAnnotation cursor = new CursorAnnotation("c1", graph);
		graph.addCursorAnnotation(cursor);
		graph.removeCursorAnnotation(cursor);
		// Each added line reports "enable" before "add", as "sig" did.
		fixture.graphComponent.addMeasurement("rec", "Recorded", "V", null, null);
		fixture.graphComponent.removeMeasurement("sig");
		// "clear 1" is expected because only "rec" is left after "sig" was removed.
		graph.clearGraph();

		assertEquals(List.of(0.0, 1.0, 2.0), samples);
		// Two clearSamples calls are expected over the whole scenario.
		assertEquals(2, cleared.get());
		assertEquals(List.of("GRAPHACTION_STATE STOP>START", "GRAPHACTION_STATE START>STOP", "enable sig", "add sig",
				"disable sig", "enable sig", "update sig", "cursor+ c1", "cursor- c1", "enable rec", "add rec",
				"remove sig", "clear 1"), events);
	}
}
