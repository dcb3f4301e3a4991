/*
 * Tests the two manual-import paths of IActionHandler: importManually, which takes a file path and
 * applies a Y range, and importSamplesManually, which takes an id and an optional progress
 * monitor. Both add a MANUAL line filled from RunControlTest.samples, 200 apart from T0. The tests
 * check the resulting axes, titles, ranges, the action and graph states, refusals of missing
 * input, restoration of titles from a stored UI state model, and how cancelling the monitor stops
 * the load.
 */
package com.jalsazo.graph.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.constant.GraphActionState;
import com.jalsazo.graph.constant.GraphState;
import com.jalsazo.graph.graphDataLine.IDataLine;

/** Recorded samples loaded by the caller (importManually, importSamplesManually). */
class ManualImportTest {

	/**
	 * The x of the first sample in every generated list.
	 */
	private static final double T0 = 1_700_000_000_000.0;

	private final GraphFixture fixture = new GraphFixture();
	private final XYGraphExt graph = fixture.graph;
	private final IActionHandler action = graph.getAction();

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	/** The file name titles the X axis, the range applies, and without LIVE lines the graph turns to IMPORTCSV. */
	@Test
	void importManuallyAddsAStaticLine() {
		// samples(T0, 5) ends at T0 + 800, which is the X range awaited at the end.
		action.importManually("/data/run1.csv", null, "V", "Trace1", -5.0, 5.0, RunControlTest.samples(T0, 5));
		IDataLine line = graph.getDataLineByID("Trace1");

		assertEquals(DataLineState.MANUAL, line.getDataLineState());
		// Only the file's name, without its directory, becomes the X axis title.
		assertEquals("run1.csv", line.getxAxis().getTitle());
		assertEquals("V", line.getyAxis().getTitle());
		assertEquals(RunControlTest.samples(T0, 5).toString(), line.getSampleBuffer().toString());
		assertEquals(new Range(-5.0, 5.0), line.getyAxis().getRange());
		assertEquals(GraphActionState.IMPORTCSV, action.getCurrentState());
		assertEquals(GraphState.IMPORTCSV, graph.getGraphState());
		// The X range is waited for rather than asserted at once, since it fits the samples only
		// after they have been processed.
		fixture.waitUntil(() -> new Range(T0, T0 + 800).equals(line.getxAxis().getRange()));
	}

	/** A stopped manual line that holds data starts its time axis at its first sample. */
	@Test
	void stoppedManualLineStartsItsTimeAxisAtItsFirstSample() {
		IDataLine line = graph.addDataLine("Run", "V", "Manual", "m", DataLineState.MANUAL);
		fixture.waitUntil(() -> graph.getPlotArea().getClientArea().width > 0);
		// The range deliberately starts at T0, and updateXAxisRange then moves its lower end to
		// whatever x the first provider sample has.
		line.getxAxis().setRange(new Range(T0, T0 + 180_000));
		line.addSampleList(RunControlTest.samples(T0, 100));
		fixture.waitUntil(() -> line.getGraphDataProvider().getSize() > 0);
		double first = line.getGraphDataProvider().getSample(0).getXValue();
		line.updateXAxisRange();
		assertEquals(first, line.getxAxis().getRange().getLower());
	}

	/** A LIVE line keeps the run state through an import. */
	@Test
	void importNextToALiveLineKeepsTheRunState() {
		// addMeasurement adds a live line, which keeps the action state at STOP while the graph
		// state still becomes IMPORTCSV.
		fixture.graphComponent.addMeasurement("sig", "Sine", "V", null, null);
		action.importManually("/data/run1.csv", null, "V", "Trace1", null, null, RunControlTest.samples(T0, 5));
		assertEquals(GraphActionState.STOP, action.getCurrentState());
		assertEquals(GraphState.IMPORTCSV, graph.getGraphState());
	}

	/** A missing path or missing samples are refused before a line is added. */
	@Test
	void missingPathOrSamplesAreRefused() {
		assertThrows(IllegalArgumentException.class,
				() -> action.importManually(null, null, "V", "T", null, null, RunControlTest.samples(T0, 3)));
		assertThrows(IllegalArgumentException.class, () -> action.importSamplesManually(null, "id", "T", null, null, List.of()));
		assertThrows(IllegalArgumentException.class, () -> action.importSamplesManually(null, "id", "T", null, null, null));
		assertTrue(graph.getDataLineList().isEmpty());
	}

	/** With the Setup tab, the samples make a drawn line on axes of its own; a stored state puts it back on its saved axes. */
	@Test
	void importedSamplesGetAxesOfTheirOwnAndComeBackOnTheSavedOnes() {
		fixture.withTools();
		action.importSamplesManually(null, "m", "Manual", null, null, RunControlTest.samples(T0, 4));
		IDataLine line = graph.getDataLineByID("m");
		// The imported line's axes are registered with the graph and its trace is in the plot
		// area.
		assertTrue(graph.getXAxisList().contains(line.getxAxis()));
		assertTrue(graph.getYAxisList().contains(line.getyAxis()));
		assertTrue(graph.getPlotArea().getTraceList().contains(line.getTrace()));
		action.importSamplesManually(null, "n", "Second", null, null, RunControlTest.samples(T0, 4));
		// A second import also gets a Y axis that the graph lists.
		assertTrue(graph.getYAxisList().contains(graph.getDataLineByID("n").getyAxis()));

		line.setXAxisTitle("Run 1");
		line.setYAxisTitle("V");
		// Stores the current titles in the graph's state model, so the next import of id "m" takes
		// its saved axes and titles.
		graph.setGraphStateUIModel(graph.createGraphStateUIModel());
		action.importSamplesManually(null, "m", "Manual", null, null, RunControlTest.samples(T0, 4));
		IDataLine restored = graph.getDataLineByID("m");
		assertEquals("Run 1", restored.getxAxis().getTitle());
		assertEquals("V", restored.getyAxis().getTitle());
	}

	/** The samples go in under the id; a cancelled monitor ends the load there, before any line if cancelled at once. */
	@Test
	void importSamplesManuallyStopsWhereTheMonitorIsCancelled() {
		// Ids need not be strings; 7 is used here.
		action.importSamplesManually(null, 7, "All", null, null, RunControlTest.samples(T0, 4));
		IDataLine all = graph.getDataLineByID(7);
		assertEquals(DataLineState.MANUAL, all.getDataLineState());
		assertEquals("All", all.getDataLineName());
		assertEquals(4, all.getSampleBuffer().size());

		NullProgressMonitor cancelledAfterTwo = new NullProgressMonitor() {
			int worked;

			@Override
			public void worked(int work) {
				// Cancels on the second worked() call; the load then keeps three of the four
				// samples.
				if (++worked == 2) {
					setCanceled(true);
				}
			}
		};
		action.importSamplesManually(cancelledAfterTwo, 8, "Part", null, null, RunControlTest.samples(T0, 4));
		assertEquals(3, graph.getDataLineByID(8).getSampleBuffer().size());

		NullProgressMonitor cancelled = new NullProgressMonitor();
		cancelled.setCanceled(true);
		// A monitor cancelled before the call stops the load before any line is added.
		action.importSamplesManually(cancelled, 9, "None", null, null, RunControlTest.samples(T0, 4));
		assertNull(graph.getDataLineByID(9));
	}
}
