/*
 * Checks what createGraphComponent builds in the fixture's shell and how the graph behaves right
 * after it. The first test passes no update manager and checks that the composite sits directly in
 * the shell with the graph canvas somewhere under it. It also checks that the toolbar row is kept
 * out of the layout, and that starting and stopping still work. The second test hands in its own X
 * and Y axes, checks that they replace the defaults, and checks that a measurement with the
 * matching unit is drawn on them.
 */
package com.jalsazo.graph.ui.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.csstudio.swt.xygraph.figures.Axis;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.constant.GraphActionState;

/** Creating the graph component in a parent, with and without an update manager or own axes. */
class GraphComponentCreationTest {

	/**
	 * JUnit makes a new instance for every test, so each test gets its own fixture, which dispose
	 * releases afterwards.
	 */
	private final GraphFixture fixture = new GraphFixture();

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	@Test
	void emptyGraphSitsBelowAHiddenToolbarRowAndRunsWithoutUpdateManager() {
		GraphComponent component = new GraphComponent();
		// The null second argument means no update manager, which is why getMeasurementIDs later
		// yields null instead of an array.
		GraphComposite composite = component.createGraphComponent(fixture.shell, null);
		// Lays out the whole tree so the toolbar row's size reflects its layout data before the
		// height check below.
		fixture.shell.layout(true, true);
		XYGraphExt graph = component.getXyGraphExtn();

		assertSame(fixture.shell, composite.getParent());
		Control control = graph.getCanvas();
		// Climbs the parent chain from the canvas and stops at the composite, or at null if the
		// canvas is not under it, in which case the assertSame below fails.
		while (control != null && control != composite) {
			control = control.getParent();
		}
		assertSame(composite, control);
		// With exclude set, GridLayout skips the row, so it gets no space and its height stays 0.
		assertTrue(((GridData) composite.getToolbarComposite().getLayoutData()).exclude);
		assertEquals(0, composite.getToolbarComposite().getSize().y);
		assertTrue(graph.getDataLineList().isEmpty());
		assertEquals(GraphActionState.STOP, graph.getAction().getCurrentState());
		assertTrue(component.getToolConfigurationManager().getConfigurations().isEmpty());

		component.addMeasurement("sig", "Sine", "V", -1.0, 1.0);
		graph.getAction().start();
		assertEquals(GraphActionState.START, graph.getDataLineByID("sig").getGraphActionState());
		assertNull(component.getMeasurementIDs());
		graph.getAction().stop();
		// Lets 300 ms pass through the fixture's wait loop after stopping, before dispose runs.
		long end = System.currentTimeMillis() + 300;
		fixture.waitUntil(() -> System.currentTimeMillis() > end);
	}

	@Test
	void givenAxesReplaceTheDefaultOnesAndTakeLinesOfTheirTitle() {
		// Titled with the live X axis title, so a LIVE line takes this axis instead of getting a
		// new one.
		Axis x = new Axis(GraphComponent.getLiveXAxisTitle(), false);
		// Titled "V" to match the unit of the measurement added below.
		Axis y = new Axis("V", true);
		GraphComponent component = new GraphComponent();
		component.createGraphComponent(fixture.shell, null, x, y);
		XYGraphExt graph = component.getXyGraphExtn();

		assertEquals(List.of(x), graph.getXAxisList());
		assertEquals(List.of(y), graph.getYAxisList());
		// Null bounds leave the given Y axis range as it is.
		component.addMeasurement("sig", "Sine", "V", null, null);
		assertSame(x, graph.getDataLineByID("sig").getxAxis());
		assertSame(y, graph.getDataLineByID("sig").getyAxis());
	}
}
