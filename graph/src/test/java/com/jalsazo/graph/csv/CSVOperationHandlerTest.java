/*
 * Exercises CSV export and import through the graph's action handler and its CSV handler. Live
 * lines are exported and read back as static lines with "_CSV" names. Repeated imports are merged
 * under numbered suffixes, and bad paths or contents are refused. A menu item removes only the
 * imported lines, and a CSV can be read into info beans without plotting anything. Each test
 * writes its files into its own temporary directory, which is deleted afterwards.
 */
package com.jalsazo.graph.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.dataprovider.Sample;
import org.csstudio.swt.xygraph.figures.Trace;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.action.IActionHandler;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.constant.GraphActionState;
import com.jalsazo.graph.constant.GraphState;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.ui.component.configuration.ToolElement;

/** CSV import, export, merge, removal of the imported lines, and reading a CSV into beans. */
class CSVOperationHandlerTest {

	/**
	 * Two metadata blocks between #START and #END, then #DATASET rows of x followed by one column
	 * per YAXIS_COULUMN_INDEX. Within a cell, "|" separates several values for the same x, and an
	 * empty cell means no value. So "1.0,10.0,20.0|21.0" gives A (1,10) and B (1,20) and (1,21),
	 * "2.0,11.0" gives only A, and "3.0,,22.0" gives only B.
	 */
	private static final String[] RUN_CSV = { "#START", "#TITLE=A", "#YAXIS_PATTERN=0.00", "#XAXIS_NAME=X",
			"#YAXIS_NAME=V", "#TRACE_NAME=A", "#YAXIS_COULUMN_INDEX=1", "#ISXAXISTIME=false", "#END", "#START",
			"#TITLE=B", "#YAXIS_PATTERN=0.0", "#XAXIS_NAME=X", "#YAXIS_NAME=A", "#TRACE_NAME=B",
			"#YAXIS_COULUMN_INDEX=2", "#ISXAXISTIME=false", "#END", "#DATASET", "1.0,10.0,20.0|21.0", "2.0,11.0",
			"3.0,,22.0" };

	private final GraphFixture fixture = new GraphFixture();
	private final IActionHandler action = fixture.graph.getAction();
	private final Path dir;

	CSVOperationHandlerTest() throws Exception {
		dir = Files.createTempDirectory("csvtest");
	}

	@AfterEach
	void dispose() throws Exception {
		fixture.dispose();
		// Reverse path order deletes files before the directories that hold them, including the
		// "out" subdirectory written by the export.
		try (Stream<Path> files = Files.walk(dir)) {
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	@Test
	void exportedLinesImportBackAsStaticLines() throws Exception {
		IDataLine sine = live("sine", "Sine", List.of(new Sample(1000, 1.5), new Sample(1100, 2.5)));
		// Both ramp samples share x 1000, so the export must put them in one cell.
		live("ramp", "Ramp", List.of(new Sample(1000, 7), new Sample(1000, 8)));
		// The "out" subdirectory does not exist yet, so the export has to create it.
		String path = dir.resolve("out/live.csv").toString();
		action.exportCSV(path, null);

		List<String> text = Files.readAllLines(Path.of(path));
		assertTrue(text.get(0).startsWith("#EXPORTDATE="), text.get(0));
		assertTrue(text.containsAll(List.of("#TRACE_NAME=Sine", "#YAXIS_NAME=V", "#YAXIS_COULUMN_INDEX=2")), "" + text);
		// Rows are merged by x: at 1000 Sine has 1.5 and Ramp has 7 and 8 joined by "|", while at
		// 1100 only Sine has a value.
		assertEquals(List.of("1000.0,1.5,7.0|8.0", "1100.0,2.5"), text.subList(text.indexOf("#DATASET") + 1, text.size()));

		action.importCSV(path, null, true);
		// The imported copy is named from the trace name, so trace Sine becomes ID
		// "ID_CSVSine_CSV".
		IDataLine copy = fixture.graph.getDataLineByID("ID_CSVSine_CSV");
		assertEquals(DataLineState.IMPORTCSV, copy.getDataLineState());
		assertEquals(samples(sine), samples(copy));
		assertEquals("[1000.0:7.0, 1000.0:8.0]", samples(fixture.graph.getDataLineByID("ID_CSVRamp_CSV")));
	}

	@Test
	void exportSkipsHiddenAndImportedLinesAndRejectsBadPaths() throws Exception {
		live("sine", "Sine", List.of(new Sample(1000, 1.5)));
		IDataLine ramp = live("ramp", "Ramp", List.of(new Sample(1000, 7)));
		// The imported lines A and B are already present when the export runs, so the single title
		// checked below shows they were left out.
		action.importCSV(csv("run.csv", RUN_CSV), null, true);
		fixture.graph.setDataLineVisibleState(ramp, false);
		Path out = dir.resolve("again.csv");
		// Of the four lines, Ramp is hidden and A and B are imported, so only Sine may be written.
		action.exportCSV(out.toString(), null);

		List<String> titles = Files.readAllLines(out).stream().filter(l -> l.startsWith("#TITLE="))
				.collect(Collectors.toList());
		assertEquals(List.of("#TITLE=Sine"), titles);
		assertThrows(IllegalArgumentException.class, () -> action.exportCSV(null, null));
		// A directory is refused just as a null path is.
		assertThrows(IllegalArgumentException.class, () -> action.exportCSV(dir.toString(), null));
		// the disk is full when the written text is flushed
		assertThrows(IOException.class, () -> action.exportCSV("/dev/full", null));
	}

	@Test
	void importMakesOneStaticLinePerBlock() throws Exception {
		// With merge off and no live lines, the result holds only the two lines from the file.
		action.importCSV(csv("run.csv", RUN_CSV), null, false);

		IDataLine a = fixture.graph.getDataLineByID("ID_CSVA_CSV");
		IDataLine b = fixture.graph.getDataLineByID("ID_CSVB_CSV");
		assertEquals(2, fixture.graph.getDataLineList().size());
		assertEquals("A_CSV", a.getDataLineName());
		assertEquals(DataLineState.IMPORTCSV, a.getDataLineState());
		// The x axis takes the file name as its title, not the XAXIS_NAME "X" from the metadata.
		assertEquals("run.csv", a.getxAxis().getTitle());
		assertFalse(a.isxAxisTime());
		assertEquals("V", a.getyAxis().getTitle());
		assertEquals(Trace.PointStyle.NONE, a.getPointStyle());
		assertEquals("[1.0:10.0, 2.0:11.0]", samples(a));
		// B's two values at x 1.0 come from the "|" cell, and A has no value at 3.0 because that
		// cell is empty.
		assertEquals("[1.0:20.0, 1.0:21.0, 3.0:22.0]", samples(b));
		// The graph and the action both enter the IMPORTCSV state after a plain import; compare
		// STOP after a merged one below.
		assertEquals(GraphActionState.IMPORTCSV, action.getCurrentState());
		assertEquals(GraphState.IMPORTCSV, fixture.graph.getGraphState());
	}

	@Test
	void importRefusesFilesWithoutMetadataOrNumbers() throws Exception {
		ICSVOperationHandler handler = fixture.graph.getCsvHandler();
		assertThrows(IllegalArgumentException.class, () -> action.importCSV(null, null, false));
		NullProgressMonitor cancelled = new NullProgressMonitor();
		cancelled.setCanceled(true);
		// A cancelled monitor still reports success, yet the empty line list checked below shows
		// that no lines were added.
		assertTrue(handler.performImportCSV(csv("run.csv", RUN_CSV), cancelled));
		// A file with no #START metadata, a missing file, and a dataset cell that is not a number
		// all give false rather than an exception.
		assertFalse(handler.performImportCSV(csv("plain.csv", "x,y", "1,2"), null));
		assertFalse(handler.performImportCSV(dir.resolve("missing.csv").toString(), null));
		assertTrue(fixture.graph.getDataLineList().isEmpty());
		String[] text = RUN_CSV.clone();
		text[text.length - 1] = "3.0,abc";
		assertFalse(handler.performImportCSV(csv("text.csv", text), null));
	}

	@Test
	void mergeKeepsTheLiveLineAndRenamesARepeatedImport() throws Exception {
		live("sine", "Sine", List.of());
		String path = csv("run.csv", RUN_CSV);
		action.importCSV(path, null, true);
		// The second import of the same file is renamed: ID, line name and x-axis title all get
		// "_2", while the first import keeps its titles.
		action.importCSV(path, null, true);

		IDataLine again = fixture.graph.getDataLineByID("ID_CSVA_CSV_2");
		assertEquals("A_CSV_2", again.getDataLineName());
		assertEquals("run.csv_2", again.getxAxis().getTitle());
		assertEquals("run.csv", fixture.graph.getDataLineByID("ID_CSVA_CSV").getxAxis().getTitle());
		// Sine plus A and B from each import makes 5 lines.
		assertEquals(5, fixture.graph.getDataLineList().size());
		assertEquals(GraphActionState.STOP, action.getCurrentState());
	}

	@Test
	void repeatedImportsNeverShareATitle() throws Exception {
		live("sine", "Sine", List.of());
		String path = csv("run(1).csv", RUN_CSV);
		action.importCSV(path, null, true);
		action.importCSV(path, null, true);
		// Removing A_CSV does not free its name for reuse: the third import still becomes A_CSV_3
		// and B_CSV_3.
		fixture.graph.removeDataLine(fixture.graph.getDataLineByID("ID_CSVA_CSV"));
		action.importCSV(path, null, true);

		assertEquals(List.of("A_CSV_2", "A_CSV_3", "B_CSV", "B_CSV_2", "B_CSV_3", "Sine"), fixture.graph.getDataLineList()
				.stream().map(IDataLine::getDataLineName).sorted().collect(Collectors.toList()));
		assertEquals("run(1).csv_3", fixture.graph.getDataLineByID("ID_CSVB_CSV_3").getxAxis().getTitle());
		// Parentheses in the file name, even an unbalanced one, are taken literally. A new name
		// gets no title suffix, while the line number still goes on to 4.
		action.importCSV(csv("run(.csv", RUN_CSV), null, true);
		assertEquals("run(.csv", fixture.graph.getDataLineByID("ID_CSVA_CSV_4").getxAxis().getTitle());
	}

	@Test
	void clearDataLinesMenuItemRemovesOnlyTheImportedLines() throws Exception {
		// withTools adds the tool menus to the canvas, where the expert submenu is found by its
		// item text.
		fixture.withTools();
		live("sine", "Sine", List.of());
		Menu expert = item(fixture.graph.getCanvas().getMenu(), ToolElement.EXPERT).getMenu();
		MenuItem clear = item(expert, ToolElement.CLEARDATALINE);
		// The Show event makes the menu recompute enablement; with only a live line there is
		// nothing to clear.
		expert.notifyListeners(SWT.Show, null);
		assertFalse(clear.isEnabled());

		action.importCSV(csv("run.csv", RUN_CSV), null, true);
		expert.notifyListeners(SWT.Show, null);
		assertTrue(clear.isEnabled());
		// Selection removes A and B but keeps the live "sine".
		clear.notifyListeners(SWT.Selection, null);
		assertEquals(List.of("sine"), fixture.graph.getDataLineList().stream().map(IDataLine::getDataLineID)
				.collect(Collectors.toList()));
		// the import's refresh timer (200 ms) must not reach the Setup tab after the shell is gone
		long end = System.currentTimeMillis() + 300;
		// Waiting past the 300 ms mark keeps the test running until after the timer has fired,
		// before dispose runs.
		fixture.waitUntil(() -> System.currentTimeMillis() > end);
	}

	@Test
	void infoBeansCarryEachBlockWithoutPlottingIt() throws Exception {
		ICSVOperationHandler handler = fixture.graph.getCsvHandler();
		List<CSVInfoBean> beans = handler.getInfobeanListFromCSV(csv("run.csv", RUN_CSV), null);

		// Bean order is not assumed; B is looked up by its graph title.
		CSVInfoBean b = beans.stream().filter(bean -> bean.getGraphTitle().equals("B")).findFirst().get();
		assertEquals(2, beans.size());
		assertEquals("X", b.getxAxisTitle());
		// The pattern comes from B's own YAXIS_PATTERN, not from A's "0.00".
		assertEquals("0.0", b.getyAxisFormatPattern());
		assertEquals("[1.0:20.0, 1.0:21.0, 3.0:22.0]", text(b.getSampleList()));
		assertTrue(fixture.graph.getDataLineList().isEmpty());
		assertThrows(IllegalArgumentException.class, () -> handler.getInfobeanListFromCSV(null, null));
		String plain = csv("plain.csv", "x,y", "1,2");
		// A file with no metadata makes this method throw, whereas performImportCSV returns false
		// for the same kind of file.
		assertThrows(ArithmeticException.class, () -> handler.getInfobeanListFromCSV(plain, null));
	}

	/**
	 * Creates a live line with no fixed y range and feeds it samples directly, bypassing any data
	 * delivery.
	 */
	private IDataLine live(String id, String name, List<ISample> samples) {
		fixture.graphComponent.addMeasurement(id, name, "V", null, null);
		IDataLine line = fixture.graph.getDataLineByID(id);
		line.addSampleList(samples);
		return line;
	}

	private String csv(String name, String... lines) throws Exception {
		// Each argument becomes one line of the file, and the file's path is returned for the
		// import calls.
		return Files.write(dir.resolve(name), List.of(lines)).toString();
	}

	private static String samples(IDataLine line) {
		// getTrueData holds all stored samples, not the possibly decimated set that is drawn.
		return text(line.getGraphDataProvider().getTrueData());
	}

	private static String text(List<ISample> samples) {
		// Renders each sample as x:y using Java's double text, so x 1000 becomes "1000.0:7.0".
		return samples.stream().map(s -> s.getXValue() + ":" + s.getYValue()).collect(Collectors.toList()).toString();
	}

	private static MenuItem item(Menu menu, ToolElement element) {
		for (MenuItem item : menu.getItems()) {
			if (element.getText().equals(item.getText())) {
				return item;
			}
		}
		// A missing item fails the test with the element's name rather than a NullPointerException
		// later.
		throw new AssertionError(element + " not in the menu");
	}
}
