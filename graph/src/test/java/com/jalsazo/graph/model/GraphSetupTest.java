/*
 * Builds a GraphSetup holding one trace, one axis and an axis order with the object factory,
 * marshals it with JAXB to a string, checks for the Graph-Setup root and unmarshals it again. A
 * sample of fields is compared after reading: trace id, type, width and green channel, then axis
 * format, log flag, limits and the first order item. The limits are doubles compared exactly,
 * which -2.5 and 7.5 allow because they are exact binary values.
 */
package com.jalsazo.graph.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

/** The setup XML written and read through JAXB inside OSGi, as the settings dialog does. */
class GraphSetupTest {

	@Test
	void setupSurvivesAnXmlRoundTrip() throws Exception {
		GraphSetupObjectFactory factory = new GraphSetupObjectFactory();
		GraphSetup setup = factory.createGraphSetup();
		GraphSetup.Trace trace = factory.createGraphSetupTrace();
		trace.setId("Sine");
		trace.setTracePointStyle("NONE");
		trace.setTraceType("SOLID_LINE");
		trace.setTraceLineWidth(BigInteger.TWO);
		// TraceColor is created with new rather than through the factory.
		GraphSetup.Trace.TraceColor color = new GraphSetup.Trace.TraceColor();
		color.setRed(10);
		color.setGreen(20);
		color.setBlue(30);
		trace.setTraceColor(color);
		setup.getTrace().add(trace);
		GraphSetup.Axis axis = factory.createGraphSetupAxis();
		axis.setId("V");
		axis.setAxisFormat("0.00");
		axis.setLogEnable(true);
		axis.setAxisMinimum(-2.5);
		axis.setAxisMaximum(7.5);
		setup.getAxis().add(axis);
		GraphSetup.AxisOrder order = factory.createGraphSetupAxisOrder();
		order.getItem().add("V");
		setup.setAxisOrder(order);

		// The context is built from GraphSetup alone, so every nested type has to be reachable
		// from it.
		JAXBContext context = JAXBContext.newInstance(GraphSetup.class);
		StringWriter xml = new StringWriter();
		context.createMarshaller().marshal(setup, xml);
		// Graph-Setup is the root element name, the same one the load handler's test input uses.
		assertTrue(xml.toString().contains("<Graph-Setup>"), xml.toString());
		GraphSetup read = (GraphSetup) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));

		GraphSetup.Trace readTrace = read.getTrace().get(0);
		assertEquals("Sine", readTrace.getId());
		assertEquals("SOLID_LINE", readTrace.getTraceType());
		assertEquals(BigInteger.TWO, readTrace.getTraceLineWidth());
		assertEquals(20, readTrace.getTraceColor().getGreen());
		GraphSetup.Axis readAxis = read.getAxis().get(0);
		assertEquals("0.00", readAxis.getAxisFormat());
		assertTrue(readAxis.isLogEnable());
		assertEquals(-2.5, readAxis.getAxisMinimum());
		assertEquals(7.5, readAxis.getAxisMaximum());
		assertEquals("V", read.getAxisOrder().getItem().get(0));
	}
}
