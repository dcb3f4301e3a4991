/*
 * Covers how a data line shows and routes its settings. A number format pattern set on the
 * component for a line id appears in the hover label. Paired X and Y arrays feed the sample
 * buffer. Generic setProperty calls land on the y axis, x axis, data provider or trace by enum,
 * and a wrong value type or an unknown id throws.
 */
package com.jalsazo.graph.graphDataLine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.dataprovider.Sample;
import org.csstudio.swt.xygraph.figures.Trace.TraceType;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.draw2d.Label;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.constant.GraphPropertyEnum;
import com.jalsazo.graph.extn.TraceExtn.TraceLineType;
import com.jalsazo.graph.ui.component.GraphComponent;

/** A line's number format pattern, and its generic properties routed to axes, provider and trace. */
class DataLinePropertiesTest {

	private final GraphFixture fixture = new GraphFixture();
	private final GraphComponent component = fixture.graphComponent;

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	@Test
	void hoverLabelShowsValuesInTheLinePattern() {
		List<ISample> samples = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			// Ten samples from x 1000 in steps of 200 with y 0, 0.25 and so on up to 2.25, few
			// enough that all ten are drawn.
			samples.add(new Sample(1000 + i * 200, i * 0.25));
		}
		fixture.graph.getAction().importManually("/tmp/rec.csv", null, "V", "sig", null, null, samples);
		IDataLine line = fixture.graph.getDataLineByID("sig");
		// The pattern is stored per line id on the component and read back unchanged.
		component.setFormatPattern("sig", "0.00000");
		assertEquals("0.00000", component.getFormatPattern("sig"));
		fixture.waitUntil(() -> line.getGraphDataProvider().getTraceData().size() == 10);

		// Index 1 is the sample (1200, 0.25), whose y should show with five decimals.
		ISample sample = line.getGraphDataProvider().getTraceData().get(1);
		Event move = new Event();
		// The mouse is placed three pixels right of the sample, so the hover must still find a
		// sample near the pointer rather than only one exactly under it.
		move.x = line.getxAxis().getValuePosition(sample.getXValue(), false) + 3;
		move.y = line.getyAxis().getValuePosition(sample.getYValue(), false);
		fixture.graph.getCanvas().notifyListeners(SWT.MouseMove, move);
		Label label = (Label) fixture.graph.getPlotAreaMouseListener().getMouseOverAnnotation().getChildren().get(0);
		// 0.25 with the pattern "0.00000" gives "0.25000", and the closing parenthesis pins it as
		// the y value in the label.
		assertTrue(label.getText().contains(", 0.25000)"), label.getText());
	}

	/** Array updates: a new X array alone adds nothing after a pair of arrays was added. */
	@Test
	void dataArraysAreAddedOncePerPair() {
		component.addMeasurement("sig", "Sine", "V", null, null);
		IDataLine line = fixture.graph.getDataLineByID("sig");
		// The pair adds two samples, (1, 5) and (2, 6).
		line.updateData(new double[] { 1, 2 }, new double[] { 5, 6 });
		assertEquals(2, line.getSampleBuffer().size());
		// An X array without a new Y array leaves the count at 2.
		line.setProperty(GraphPropertyEnum.DataProviderSetCurrentXDataArray, new double[] { 3, 4 });
		assertEquals(2, line.getSampleBuffer().size());
	}

	@Test
	void propertiesReachTheirTargetsAndWrongValuesAreRejected() {
		component.addMeasurement("sig", "Sine", "V", null, null);
		IDataLine line = fixture.graph.getDataLineByID("sig");

		line.setProperty(GraphPropertyEnum.YAxisSetRange, new Range(-2, 2));
		line.setProperty(GraphPropertyEnum.XAxisSetTitle, "Time");
		// 60000 is boxed as an Integer and read back as the line duration from the data provider.
		line.setProperty(GraphPropertyEnum.DataProviderSetDataLineDuration, 60000);
		line.setProperty(GraphPropertyEnum.TraceSetLineWidth, 3);
		line.setTraceLineType(TraceLineType.DASH_LINE);
		assertEquals(new Range(-2, 2), line.getyAxis().getRange());
		assertEquals("Time", line.getxAxis().getTitle());
		assertEquals(60000, line.getGraphDataProvider().getDataLineDuration());
		assertEquals(3, line.getTrace().getLineWidth());
		assertEquals(TraceType.DASH_LINE, line.getTrace().getTraceType());

		// The value is cast to the type the property expects, so the String "3" for a line width
		// throws ClassCastException.
		assertThrows(ClassCastException.class, () -> line.setProperty(GraphPropertyEnum.TraceSetLineWidth, "3"));
		// "other" names no line, so setting or reading its pattern throws instead of creating one.
		assertThrows(IllegalArgumentException.class, () -> component.setFormatPattern("other", "0.0"));
		assertThrows(IllegalArgumentException.class, () -> component.getFormatPattern("other"));
	}
}
