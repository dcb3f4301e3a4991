/*
 * Checks several XYGraphExt features, each on a graph from a new GraphFixture that is disposed
 * after the test. One test checks whether Y axes get AxisLegend children, depending on the
 * GraphComponent flag. Another checks that addDataLine keeps the requested trace type. A third
 * checks that a GraphStateUIModel taken from the graph restores the axis range, cursor, threshold
 * and marker once the measurement is added again. The last checks that each legend lies within its
 * axis on both the primary and the secondary side.
 */
package com.jalsazo.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.figures.Trace;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.annotation.CursorAnnotation;
import com.jalsazo.graph.annotation.MarkerAnnotation;
import com.jalsazo.graph.annotation.ThresholdAnnotation;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.model.graphstate.GraphStateUIModel;
import com.jalsazo.graph.ui.component.AxisLegend;
import com.jalsazo.graph.ui.component.GraphComponent;

/** The axis legend flag, the trace type of a new line, restoring the UI state model. */
class XYGraphExtTest {

	private final GraphFixture fixture = new GraphFixture();

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	@Test
	void axisLegendsFollowTheComponentsFlag() {
		// This separate shell holds the second component, independent of the fixture, and is
		// disposed at the end of the test.
		Shell shell = new Shell(Display.getCurrent());
		shell.setLayout(new GridLayout());
		// With the flag false no legends are expected. A null update manager is enough because
		// nothing is delivered.
		GraphComponent withoutLegends = new GraphComponent(false);
		withoutLegends.createGraphComponent(shell, null);
		withoutLegends.addMeasurement("sig", "Sine", "V", -1.5, 1.5);
		// The same id is used on both components because each has its own graph.
		fixture.graphComponent.addMeasurement("sig", "Sine", "V", -1.5, 1.5);
		assertFalse(hasLegend(withoutLegends.getXyGraphExtn().getDataLineByID("sig").getyAxis()));
		assertTrue(hasLegend(fixture.graph.getDataLineByID("sig").getyAxis()));
		shell.dispose();
	}

	private static boolean hasLegend(Axis axis) {
		// A legend counts only if it is a direct child figure of the axis.
		return axis.getChildren().stream().anyMatch(AxisLegend.class::isInstance);
	}

	@Test
	void newLineDrawsItsTraceType() {
		IDataLine line = fixture.graph.addDataLine("Time", "V", "Steps", "steps", DataLineState.MANUAL,
				Trace.TraceType.STEP_HORIZONTALLY, false);
		assertEquals(Trace.TraceType.STEP_HORIZONTALLY, line.getTrace().getTraceType());
	}

	@Test
	void savedAxesCursorsAndThresholdsComeBack() {
		fixture.withTools();
		fixture.graphComponent.addMeasurement("sig", "Sine", "V", -1.5, 1.5);
		Axis yAxis = fixture.graph.getDataLineByID("sig").getyAxis();
		// Auto scale is turned off so that the range set next is not replaced before the state is
		// taken.
		yAxis.setAutoScale(false);
		yAxis.setRange(-4, 4);
		yAxis.setLogScale(false);
		CursorAnnotation cursor = new CursorAnnotation("Cursor 1", fixture.graph);
		// The cursor's default x is read before it is added, and later compared with a tolerance
		// of 1.
		double cursorX = cursor.getxValue();
		fixture.graph.addCursorAnnotation(cursor);
		fixture.graph.addThresholdAnnotation(new ThresholdAnnotation("Threshold 1", fixture.graph));
		// on a line whose trace is named otherwise than its id
		fixture.graph.addMarkerAnnotation(new MarkerAnnotation("Marker 1", fixture.graph.getDataLineByID("sig").getTrace()));
		GraphStateUIModel model = fixture.graph.createGraphStateUIModel();

		// Applying the model clears the cursors at once. The saved axis state comes back only when
		// a measurement with the id "sig" is added again.
		fixture.graph.setGraphStateUIModel(model);
		assertTrue(fixture.graph.getCursorList().isEmpty());
		fixture.graphComponent.addMeasurement("sig", "Sine", "V", -1.5, 1.5);

		Axis restoredYAxis = fixture.graph.getDataLineByID("sig").getyAxis();
		assertEquals(-4, restoredYAxis.getRange().getLower());
		assertEquals(4, restoredYAxis.getRange().getUpper());
		assertEquals(1, fixture.graph.getCursorList().size());
		assertEquals("Cursor 1", fixture.graph.getCursorList().get(0).getName());
		assertEquals(cursorX, fixture.graph.getCursorList().get(0).getxValue(), 1);
		assertEquals("Threshold 1", fixture.graph.getThresholdList().get(0).getName());
		assertEquals("Marker 1", fixture.graph.getMarkerList().get(0).getName());
		// The restored marker is attached to the trace of the re-added line.
		assertEquals(fixture.graph.getDataLineByID("sig").getTrace(), fixture.graph.getMarkerList().get(0).getTrace());
	}

	/** Each Y axis shows its lines' legends on its own side, a secondary (right) axis too. */
	@Test
	void legendsSitOnTheirAxisOnEitherSide() {
		fixture.graphComponent.addMeasurement("sig", "Sine", "V", -1.5, 1.5);
		fixture.graphComponent.addMeasurement("temp", "Temperature", "°C", 15.0, 30.0);
		// performValidation forces the draw2d layout, so the figures have real bounds without
		// running the event loop.
		fixture.graph.getUpdateManager().performValidation();
		for (String id : new String[] { "sig", "temp" }) {
			Axis axis = fixture.graph.getDataLineByID(id).getyAxis();
			IFigure legend = (IFigure) axis.getChildren().stream().filter(AxisLegend.class::isInstance).findFirst().get();
			Rectangle onCanvas = legend.getBounds().getCopy();
			// Both rectangles are translated to absolute coordinates, so the legend and its axis
			// are compared in the same coordinate system.
			legend.translateToAbsolute(onCanvas);
			Rectangle axisOnCanvas = axis.getBounds().getCopy();
			axis.translateToAbsolute(axisOnCanvas);
			assertTrue(axisOnCanvas.contains(onCanvas), id + ": " + onCanvas + " outside " + axisOnCanvas);
		}
		// The "temp" axis is asserted to be on the secondary side, so the loop has covered legends
		// on both sides.
		assertFalse(fixture.graph.getDataLineByID("temp").getyAxis().isOnPrimarySide());
	}
}
