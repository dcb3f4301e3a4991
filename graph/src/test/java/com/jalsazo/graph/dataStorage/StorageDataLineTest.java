/*
 * Checks that values delivered for an id through the update manager reach the storage line that
 * DataStorage made for that id. A segment is then read back with both end times included, or from
 * a start time to the end.
 */
package com.jalsazo.graph.dataStorage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.junit.jupiter.api.Test;

import com.jalsazo.measurement.presentation.manager.UpdateManager;

/** A stored line keeps the values delivered for its id and hands back a segment between two times, or to the end. */
class StorageDataLineTest {

	@Test
	void segmentHoldsTheSamplesBetweenTheTwoTimestampsOrToTheEnd() {
		String id = "stored";
		DataStorage storage = new DataStorage();
		StorageDataLine line = (StorageDataLine) storage.getStorageDataLine(id);
		UpdateManager updateManager = UpdateManager.getUpdateManager(false);
		for (long time = 100; time <= 500; time += 100) {
			// Delivers five values at times 100 to 500, with y equal to time / 100: from (100,
			// 1.0) to (500, 5.0).
			updateManager.deliver(id, time, time / 100.0);
		}
		updateManager.removeMeasurement(id, line);
		// The segment is copied into a list so it can be indexed.
		List<ISample> segment = List.copyOf(storage.getDatalineSegment(id, 200L, 400L));
		// Both ends count: 200, 300 and 400 make 3 samples, and the third has y 4.0.
		assertEquals(3, segment.size());
		assertEquals(200, segment.get(0).getXValue());
		assertEquals(4.0, segment.get(2).getYValue());
		// With no end time, the segment runs from 400 to the last sample at 500.
		assertEquals(List.of(400.0, 500.0), storage.getDatalineSegment(id, 400L).stream().map(ISample::getXValue).toList());
	}
}
