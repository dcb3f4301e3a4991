/*
 * Tests the client display mode that removePlotListener switches on. In that mode the plot ignores
 * mouse wheel and click zooming, new lines get AxisExtnClient1 Y axes, and a client axis takes its
 * range and tick values from its text table. Lines are added through the fixture's GraphComponent
 * and looked up by id on the graph.
 */
package com.jalsazo.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.csstudio.swt.xygraph.dataprovider.Sample;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.clientspecific.extn.AxisExtnClient1;
import com.jalsazo.graph.clientspecific.extn.LinearScaleTickLabelsExtn;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.model.TextTableValueContainer;

/** The client-specific display mode (XYGraphExt.removePlotListener, client Y axes, addnewTimeRange). */
class ClientModeTest {

	private final GraphFixture fixture = new GraphFixture();
	private final XYGraphExt graph = fixture.graph;

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	@Test
	void removePlotListenerMakesAStaticGraphWithClientAxes() {
		IDataLine sine = line("sine", "V");
		sine.addSampleList(List.of(new Sample(1000, 1), new Sample(1100, 2)));
		Canvas canvas = graph.getCanvas();
		int wheelListeners = canvas.getListeners(SWT.MouseWheel).length;
		graph.removePlotListener();
		// Exactly one mouse wheel listener is expected to be removed from the canvas.
		assertEquals(wheelListeners - 1, canvas.getListeners(SWT.MouseWheel).length);

		// The plot area has no size before the first layout, so a click at its centre would hit
		// nothing meaningful.
		fixture.waitUntil(() -> graph.getPlotArea().getBounds().width > 0);
		Range range = sine.getxAxis().getRange();
		Point centre = graph.getPlotArea().getBounds().getCenter();
		Event click = new Event();
		click.x = centre.x;
		click.y = centre.y;
		click.button = 1;
		canvas.notifyListeners(SWT.MouseDown, click);
		canvas.notifyListeners(SWT.MouseDoubleClick, click);
		// Running the event loop for 200 ms lets any asynchronous work caused by the clicks happen
		// before the range is compared.
		long end = System.currentTimeMillis() + 200;
		fixture.waitUntil(() -> System.currentTimeMillis() > end);
		assertEquals(range, sine.getxAxis().getRange());

		// A line added after removePlotListener gets a client Y axis.
		assertTrue(line("temp", "°C").getyAxis() instanceof AxisExtnClient1);
		sine.addnewTimeRange(5000);
		assertEquals(5000, sine.getGraphDataProvider().getDataLineDuration());
	}

	@Test
	void clientAxisTicksFollowItsTextTable() {
		graph.removePlotListener();
		AxisExtnClient1 axis = (AxisExtnClient1) line("state", "bool").getyAxis();
		axis.setTextTableValues(new ArrayList<>(List.of(entry(5, "HIGH"), entry(0, "OFF"), entry(1, "ON"))));
		// The entries are given unsorted as 5, 0, 1, yet the range spans from the smallest value
		// to the largest, 0 to 5.
		assertEquals(new Range(0, 5), axis.getRange());
		LinearScaleTickLabelsExtn labels = (LinearScaleTickLabelsExtn) axis.getScaleTickLabels();
		labels.update(200);
		// The ticks are exactly the table's values in ascending order, not evenly spaced steps.
		assertEquals(List.of(0.0, 1.0, 5.0), labels.getTickLabelValues());

		axis.setTextTableValues(new ArrayList<>(List.of(entry(3, "ONLY"))));
		// A single entry at 3 gives a range of one unit on either side, 2 to 4.
		assertEquals(new Range(2, 4), axis.getRange());
	}

	private IDataLine line(String id, String unit) {
		// Null bounds are passed for the measurement's Y range.
		fixture.graphComponent.addMeasurement(id, id, unit, null, null);
		return graph.getDataLineByID(id);
	}

	private static TextTableValueContainer entry(double value, String text) {
		return new TextTableValueContainer(value, text);
	}
}
