/*
 * Exercises the Y-axis preference nodes keyed by axis title. One test stores a manual range from a
 * live axis, removes the line, adds new lines and expects only the axis with the stored title to
 * come back manual with that range. The other writes values into a node by hand, renames it and
 * expects the values to move and the old node to disappear. Both titles' nodes are removed after
 * every test.
 */
package com.jalsazo.graph.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.osgi.service.prefs.Preferences;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.ui.component.GraphComponent;

/** A manual Y range stored under an axis title is applied to every new Y axis of that title. */
class YAxisPreferencesTest {

	/**
	 * Axis titles used as preference keys; both nodes are removed in dispose.
	 */
	private static final String UNIT = "Stored mV";
	private static final String RENAMED = "Stored mV renamed";

	private final GraphFixture fixture = new GraphFixture();
	private final GraphComponent component = fixture.graphComponent;

	@AfterEach
	void dispose() throws Exception {
		AxisPreferences.getYAxisPreferences(UNIT).removeNode();
		AxisPreferences.getYAxisPreferences(RENAMED).removeNode();
		fixture.dispose();
	}

	@Test
	void storedManualRangeComesBackOnANewAxisOfTheSameTitle() {
		component.addMeasurement("first", "First", UNIT, null, null);
		Axis axis = fixture.graph.getDataLineByID("first").getyAxis();
		// A new axis autoscales by default, so any later manual state can only come from the
		// store.
		assertTrue(axis.isAutoScale());
		axis.setRange(-3, 7);
		axis.setAutoScale(false);
		// Stores the axis' autoscale flag and its -3..7 range under its title.
		AxisPreferences.setYAxisPreferences(axis);
		component.removeMeasurement("first");

		component.addMeasurement("second", "Second", UNIT, null, null);
		// A title with no stored node stays autoscaled, so the lookup is per title.
		component.addMeasurement("other", "Other", "Stored other", null, null);
		Axis restored = fixture.graph.getDataLineByID("second").getyAxis();
		// The restored axis is a new object, so its range comes from the store and not from a
		// reused axis.
		assertNotSame(axis, restored);
		assertFalse(restored.isAutoScale());
		assertEquals(new Range(-3, 7), restored.getRange());
		assertTrue(fixture.graph.getDataLineByID("other").getyAxis().isAutoScale());
	}

	@Test
	void renameMovesTheStoredRangeAndRemovesTheOldNode() throws Exception {
		component.addMeasurement("first", "First", UNIT, null, null);
		Preferences old = AxisPreferences.getYAxisPreferences(UNIT);
		// Only AUTO_SCALE and MAX_VALUE are written; MAX_VALUE is read back with a default of 0,
		// so a missing key fails.
		old.putBoolean(AxisPreferences.AUTO_SCALE, false);
		old.putDouble(AxisPreferences.MAX_VALUE, 7);
		AxisPreferences.renameYAxisPreferences(fixture.graph.getDataLineByID("first").getyAxis(), UNIT, RENAMED);

		Preferences renamed = AxisPreferences.getYAxisPreferences(RENAMED);
		assertEquals(7, renamed.getDouble(AxisPreferences.MAX_VALUE, 0));
		// The old title's node no longer exists under the same parent.
		assertFalse(renamed.parent().nodeExists(UNIT));
	}
}
