/*
 * Checks that the component's load/save handler writes trace styles to the setup XML and applies
 * them when read back. One test saves two traces to a temporary file, restyles the sine line,
 * loads the file and expects the saved style to return. The other feeds hand-built XML streams to
 * load and checks which entries are applied and which inputs make load, loadFile or save return
 * false. Every test gets a fresh fixture, with the sine line already added through the component,
 * and the fixture is disposed afterwards.
 */
package com.jalsazo.graph.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.csstudio.swt.xygraph.figures.Trace.PointStyle;
import org.csstudio.swt.xygraph.util.XYGraphMediaFactory;
import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.extn.TraceExtn.TraceLineType;
import com.jalsazo.graph.graphDataLine.IDataLine;

/** The trace setup XML saved and loaded through the component's LoadSaveHandler. */
class LoadSaveHandlerTest {

	/**
	 * Fields initialise in declaration order, so the fixture exists before the handler is taken
	 * from its component and before the sine line is added.
	 */
	private final GraphFixture fixture = new GraphFixture();
	private final LoadSaveHandler handler = fixture.graphComponent.getLoadSaveHandler();
	/**
	 * The style helper and all assertions act on this line; its id is "sine" but the XML addresses
	 * it by its name "Sine", as the Ramp check and the hand-built entries show.
	 */
	private final IDataLine sine = line("sine", "Sine");

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	@Test
	void loadingASavedSetupRestoresTheTraces() throws Exception {
		// A second trace in the file; only its Id attribute, which carries the name rather than
		// the id, is checked.
		line("ramp", "Ramp");
		// These values differ from the ones set before loading, so the round trip can only pass if
		// the file's contents are applied.
		style(PointStyle.CIRCLE, TraceLineType.DASH_LINE, 2, new RGB(10, 20, 30));
		Path dir = Files.createTempDirectory("setup");
		Path file = dir.resolve("setup.xml");
		assertTrue(handler.saveFile(file.toString()));
		String xml = Files.readString(file);
		// The point style is written as its enum name, and the file text is the failure message.
		assertTrue(xml.contains("<Trace-PointStyle>CIRCLE</Trace-PointStyle>") && xml.contains("Id=\"Ramp\""), xml);

		// Every attribute is overwritten before loading, so each assertion below sees a value that
		// only the file could supply.
		style(PointStyle.NONE, TraceLineType.SOLID_LINE, 1, new RGB(200, 0, 0));
		assertTrue(handler.loadFile(file.toString()));
		// The file is deleted before its directory because a directory must be empty to be
		// deleted.
		Files.delete(file);
		Files.delete(dir);

		assertEquals(PointStyle.CIRCLE, sine.getPointStyle());
		assertEquals(TraceLineType.DASH_LINE, sine.getTraceLineType());
		assertEquals(2, sine.getLineWidth());
		assertEquals(new RGB(10, 20, 30), sine.getTraceColor().getRGB());
	}

	@Test
	void unknownTracesAndWidthsAreSkippedAndBadInputFails() {
		style(PointStyle.NONE, TraceLineType.SOLID_LINE, 1, new RGB(200, 0, 0));
		// The first entry names no existing trace and must not make the load fail; the second
		// targets Sine with width 7.
		String traces = xml("Nobody", "CIRCLE", "DASH_LINE", 2) + xml("Sine", "SQUARE", "STEP_HORIZONTALLY", 7);
		assertTrue(handler.load(setup(traces)));
		assertEquals(PointStyle.SQUARE, sine.getPointStyle());
		assertEquals(TraceLineType.STEP_HORIZONTALLY, sine.getTraceLineType());
		// Point style and type from the entry are applied but the width stays 1, so the 7 is
		// skipped.
		assertEquals(1, sine.getLineWidth());

		// An unknown point style name makes the whole load return false; a null stream, a missing
		// file and a null save target also return false rather than throwing.
		assertFalse(handler.load(setup(xml("Sine", "ZIGZAG", "DASH_LINE", 2))));
		assertFalse(handler.load(null));
		assertFalse(handler.loadFile("/nonexistent/setup.xml"));
		assertFalse(handler.save(null));
	}

	private IDataLine line(String id, String name) {
		fixture.graphComponent.addMeasurement(id, name, "V", null, null);
		return fixture.graph.getDataLineByID(id);
	}

	private void style(PointStyle pointStyle, TraceLineType type, int width, RGB rgb) {
		sine.setPointStyle(pointStyle);
		sine.setTraceLineType(type);
		sine.setLineWidth(width);
		sine.setTraceColor(XYGraphMediaFactory.getInstance().getColor(rgb));
	}

	/**
	 * One Trace element in the order Color, PointStyle, Type, LineWidth; the colour is always 1,
	 * 2, 3 and is never asserted.
	 */
	private static String xml(String id, String pointStyle, String type, int width) {
		return "<Trace Id=\"" + id + "\"><Trace-Color><Red>1</Red><Green>2</Green><Blue>3</Blue></Trace-Color>"
				+ "<Trace-PointStyle>" + pointStyle + "</Trace-PointStyle><Trace-Type>" + type + "</Trace-Type>"
				+ "<Trace-LineWidth>" + width + "</Trace-LineWidth></Trace>";
	}

	/**
	 * Wraps the trace elements in a Graph-Setup root and encodes them as UTF-8 for load.
	 */
	private static InputStream setup(String traces) {
		return new ByteArrayInputStream(("<Graph-Setup>" + traces + "</Graph-Setup>").getBytes(StandardCharsets.UTF_8));
	}
}
