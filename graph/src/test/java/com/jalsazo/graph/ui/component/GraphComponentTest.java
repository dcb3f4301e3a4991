package com.jalsazo.graph.ui.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.graphDataLine.IDataLine;

/** J1, J5, J6: the graph is created, a measurement added, and Start subscribes it to the update manager. */
class GraphComponentTest {

	private final GraphFixture fixture = new GraphFixture();

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	@Test
	void startedLineReceivesTheDeliveredValues() {
		fixture.graphComponent.addMeasurement("sig", "Sine", "V", -1.5, 1.5);
		IDataLine line = fixture.graph.getDataLineByID("sig");
		fixture.graph.getAction().start();
		assertEquals(1, fixture.updateManager.getMeasurementIDs().length);
		fixture.awaitConsumers();
		for (int i = 0; i < 5; i++) {
			fixture.updateManager.deliver("sig", System.currentTimeMillis() + 10, 0.5);
			fixture.updateManager.deliver("other", System.currentTimeMillis() + 10, 0.5);
			fixture.pause(30);
		}
		fixture.waitUntil(() -> line.getGraphDataProvider().getSize() > 0);
		assertEquals(0.5, line.getGraphDataProvider().getSample(0).getYValue());
		assertTrue(fixture.graph.getPlotArea().getTraceList().contains(line.getTrace()));
		fixture.stop();
		assertEquals(0, fixture.updateManager.getMeasurementIDs().length);
	}
}
