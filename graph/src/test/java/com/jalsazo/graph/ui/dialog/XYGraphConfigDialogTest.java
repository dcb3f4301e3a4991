package com.jalsazo.graph.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.figures.Trace.PointStyle;
import org.csstudio.swt.xygraph.figures.Trace.TraceType;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.ui.component.configuration.ToolElement;
import com.jalsazo.graph.ui.page.AxisSettingPage;
import com.jalsazo.graph.ui.page.AxisSetupPage;
import com.jalsazo.graph.ui.page.TraceSettingPage;

/** The graph settings dialog, with its setup XML, (trace style, Y-axis order, axis range) opened by the Settings action. */
class XYGraphConfigDialogTest {

	/**
	 * The fixture is rebuilt for every test and disposed after each one, so widgets and lines
	 * never carry over between tests.
	 */
	private final GraphFixture fixture = new GraphFixture();
	/**
	 * Written by the timer callback in whenOpen. An assertion that fails inside the dialog's event
	 * loop is rethrown here on the test thread after activateSetting returns.
	 */
	private Throwable failure;

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	@Test
	void okAppliesTraceStyleAxisOrderAndRangeAsOneUndoableStep() throws Throwable {
		Trace sine = line("sine", "Sine", "V").getTrace();
		Axis volt = sine.getYAxis();
		Axis ampere = line("amp", "Current", "A").getyAxis();
		// The watcher must be scheduled before activateSetting, which the test expects to open the
		// dialog and return only once it is closed. The timer fires inside that dialog's event
		// loop.
		whenOpen(dialog -> {
			TraceSettingPage trace = dialog.graphSettingPage.getTraceSettingPageByName("Sine");
			trace.getPointStyleCombo().select(PointStyle.CIRCLE.ordinal());
			// Combo index 1 is expected to give DASH_LINE, and thickness index 2 a line width of
			// 3.
			trace.getTraceTypeCombo().select(1);
			trace.getTraceThicknessCombo().select(2);
			AxisSetupPage axes = dialog.axisSetupPage;
			// Selecting the "A" axis row and pressing Up should move the ampere axis ahead of the
			// volt axis in the graph's Y-axis list.
			axes.getTableViewer().setSelection(new StructuredSelection(axes.getAxisDetailBeanByName("A")));
			// Up is enabled only because a row below the top is selected.
			assertTrue(axes.getUpButton().isEnabled());
			axes.getUpButton().notifyListeners(SWT.Selection, null);
			AxisSettingPage range = axes.getAxisSettingPage("V");
			range.setAutoscale(false);
			range.setRange(new Range(-5, 5));
			dialog.okPressed();
		});
		fixture.graph.getAction().activateSetting();
		// A failure caught in the timer callback is rethrown here; without this the test would
		// pass even though the dialog assertions failed.
		if (failure != null) {
			throw failure;
		}

		assertEquals(PointStyle.CIRCLE, sine.getPointStyle());
		assertEquals(TraceType.DASH_LINE, sine.getTraceType());
		assertEquals(3, sine.getLineWidth());
		assertEquals(12, sine.getPointSize());
		List<Axis> yAxes = fixture.graph.getYAxisList();
		assertTrue(yAxes.indexOf(ampere) < yAxes.indexOf(volt), "" + yAxes);
		assertEquals(new Range(-5, 5), volt.getRange());
		assertFalse(volt.isAutoScale());
		// One undo reverts both the trace type and the volt axis autoscale, which shows that OK
		// recorded a single operation.
		fixture.graph.getOperationsManager().undo();
		assertEquals(TraceType.SOLID_LINE, sine.getTraceType());
		assertTrue(volt.isAutoScale());
	}

	@Test
	void settingsNeedALineAndCancelAfterApplyStaysUndoable() {
		fixture.withTools();
		Menu menu = fixture.graph.getCanvas().getMenu();
		MenuItem settings = item(menu, ToolElement.SETTINGS);
		// The Show event runs the menu's show listeners, which set the Settings item's enabled
		// state. With no line yet, the item must stay disabled.
		menu.notifyListeners(SWT.Show, null);
		assertFalse(settings.isEnabled());
		Trace sine = line("sine", "Sine", "V").getTrace();
		menu.notifyListeners(SWT.Show, null);
		assertTrue(settings.isEnabled());

		// The original width is remembered so the undo can be checked against it.
		int width = sine.getLineWidth();
		XYGraphConfigDialog dialog = new XYGraphConfigDialog(fixture.shell, fixture.graph);
		dialog.create();
		dialog.graphSettingPage.getTraceSettingPageByName("Sine").getTraceThicknessCombo().select(2);
		// Apply writes thickness index 2 (width 3) to the trace. The cancel that follows must not
		// roll it back, but the change stays on the undo stack.
		dialog.applyChanges();
		dialog.cancelPressed();
		assertEquals(3, sine.getLineWidth());
		fixture.graph.getOperationsManager().undo();
		assertEquals(width, sine.getLineWidth());
	}

	@Test
	void setupSavedToXmlLoadsBackIntoTheDialog() throws Exception {
		line("sine", "Sine", "V");
		XYGraphConfigDialog dialog = new XYGraphConfigDialog(fixture.shell, fixture.graph);
		dialog.create();
		TraceSettingPage trace = dialog.graphSettingPage.getTraceSettingPageByName("Sine");
		trace.getTraceThicknessCombo().select(2);
		// The file sits in a new temporary directory, so no earlier run's file is read.
		Path file = Files.createTempDirectory("setup").resolve("setup.xml");

		// The 'a' key opens the save dialog's name field; the saved XML names the trace by its
		// title, "Sine".
		press(dialog, GraphMessages.XYGraphConfigDialog_saveButtonTitle, 'a', file.toString());
		assertTrue(Files.readString(file).contains("Id=\"Sine\""));
		// saving applied the width to the line; loading starts the pages from the line again
		fixture.graph.getDataLineByID("sine").getTrace().setLineWidth(1);
		press(dialog, GraphMessages.XYGraphConfigDialog_loadButtonTitle, 'l', file.toString());
		// Index 2 is back in the combo, so it came from the file and not from the width 1 just put
		// on the line.
		assertEquals(2, trace.getTraceThicknessCombo().getSelectionIndex());
		dialog.close();
	}

	@Test
	void axisComboAndTableFollowTheAxisList() {
		// a Y axis that the embedding program added, without lines, ahead of the lines' axes
		fixture.graph.addAxis(new Axis("V", true));
		line("amp", "Current", "A");
		line("temp", "Temperature", "K");
		XYGraphConfigDialog dialog = new XYGraphConfigDialog(fixture.shell, fixture.graph);
		dialog.create();
		AxisSetupPage axes = dialog.axisSetupPage;
		Combo combo = combo(axes);
		// Selecting "K" and sending the Selection event should bring K's settings page to the top
		// of the page stack.
		combo.select(combo.indexOf("K"));
		combo.notifyListeners(SWT.Selection, new Event());
		Composite page = axes.getAxisSettingPage("K").getComposite();
		assertSame(page, ((StackLayout) page.getParent().getLayout()).topControl);

		// The table is refilled from the graph, so its first row is the standalone "V" axis; after
		// moving it down it becomes the second row.
		axes.setAxisDetailBeans(fixture.graph.createAxisDetailBean());
		TableViewer table = axes.getTableViewer();
		table.setSelection(new StructuredSelection(table.getElementAt(0)));
		axes.getDownButton().notifyListeners(SWT.Selection, new Event());
		assertEquals("V", axes.getAxisDetailBeans().get(1).getAxisTitle());
		dialog.close();
	}

	@Test
	void applyKeepsAWidthThatTheDialogDoesNotOffer() {
		Trace sine = line("sine", "Sine", "V").getTrace();
		// Width 5 is not among the thickness combo's choices, and applying the unchanged dialog
		// must leave it as it is.
		sine.setLineWidth(5);
		XYGraphConfigDialog dialog = new XYGraphConfigDialog(fixture.shell, fixture.graph);
		dialog.create();
		dialog.applyChanges();
		assertEquals(5, sine.getLineWidth());
		dialog.close();
	}

	@Test
	void failedSaveAndLoadAreShownInAMessageBox() throws Exception {
		line("sine", "Sine", "V");
		XYGraphConfigDialog dialog = new XYGraphConfigDialog(fixture.shell, fixture.graph);
		dialog.create();
		// no file can be created in /proc
		assertNotNull(errorShownBy(() -> press(dialog, GraphMessages.XYGraphConfigDialog_saveButtonTitle, 'a',
				"/proc/setup.xml")));
		Path dir = Files.createTempDirectory("setup");
		// The root element is never closed, so parsing this file fails.
		Path malformed = Files.writeString(dir.resolve("malformed.xml"), "<Graph-Setup>");
		String load = GraphMessages.XYGraphConfigDialog_loadButtonTitle;
		assertNotNull(errorShownBy(() -> press(dialog, load, 'l', malformed.toString())));
		// The file is well formed but gives width 5, a value the dialog does not offer; the
		// message shown is expected to mention the width.
		Path wide = Files.writeString(dir.resolve("wide.xml"), "<Graph-Setup><Trace Id=\"Sine\"><Trace-Color><Red>0</Red>"
				+ "<Green>0</Green><Blue>0</Blue></Trace-Color><Trace-LineWidth>5</Trace-LineWidth></Trace>"
				+ "<Axis-Order/></Graph-Setup>");
		assertTrue(errorShownBy(() -> press(dialog, load, 'l', wide.toString())).contains("width"));
		dialog.close();
	}

	/**
	 * Runs the action under a timer that reads the message of the first message box it opens and closes the box
	 * with Escape. Returns the message, or null when no box was opened.
	 */
	private String errorShownBy(Runnable action) throws Exception {
		// getModalDialog is not public in Display, so it is reached by reflection to find the
		// message box currently open.
		Method modal = Display.class.getDeclaredMethod("getModalDialog");
		modal.setAccessible(true);
		// A one-element array lets the anonymous runnable store the message it reads.
		String[] message = { null };
		Runnable watch = new Runnable() {
			public void run() {
				try {
					// Only the first box is recorded; the check on message[0] keeps later boxes
					// from overwriting it.
					if (message[0] == null && modal.invoke(fixture.display) instanceof MessageBox box) {
						message[0] = box.getMessage();
						// Escape goes through the display's event queue and closes the native box,
						// so the blocked action can return.
						key(SWT.ESC, SWT.ESC, SWT.KeyDown);
						key(SWT.ESC, SWT.ESC, SWT.KeyUp);
					}
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				// The watcher reschedules itself every 200 ms for as long as the action runs.
				fixture.display.timerExec(200, this);
			}
		};
		fixture.display.timerExec(200, watch);
		action.run();
		// A delay of -1 cancels the pending run of the watcher, so it stops once the action is
		// over.
		fixture.display.timerExec(-1, watch);
		return message[0];
	}

	/**
	 * Depth-first search for the first Combo under the parent; returns null when there is none.
	 */
	private static Combo combo(Composite parent) {
		for (Control control : parent.getChildren()) {
			Combo found = control instanceof Combo combo ? combo
					: control instanceof Composite composite ? combo(composite) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Presses a button of the dialog's button bar and types the path into the file dialog that it opens, after
	 * Ctrl and the key that selects its name field (a when saving) or opens its location field (l).
	 */
	private void press(XYGraphConfigDialog dialog, String text, char fieldKey, String path) {
		// Both timers must be scheduled before the button is pressed, because the file dialog it
		// opens blocks this thread. After 1 s, Ctrl plus the field key is sent and then the path
		// is typed one character at a time.
		fixture.display.timerExec(1000, () -> {
			key(SWT.CTRL, 0, SWT.KeyDown);
			key(0, fieldKey, SWT.KeyDown);
			key(0, fieldKey, SWT.KeyUp);
			key(SWT.CTRL, 0, SWT.KeyUp);
			for (char c : path.toCharArray()) {
				key(0, c, SWT.KeyDown);
				key(0, c, SWT.KeyUp);
			}
		});
		// the field completes the path first
		fixture.display.timerExec(2000, () -> {
			key(SWT.CR, SWT.CR, SWT.KeyDown);
			key(SWT.CR, SWT.CR, SWT.KeyUp);
		});
		// If no button carries this text, button returns null and this line throws a
		// NullPointerException.
		button(dialog.getShell(), text).notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Display.post puts a synthetic event in the system queue, so it reaches the native file
	 * dialog and message box as well. A keyCode of 0 sends a plain character, and a character of 0
	 * sends only the key code, such as Ctrl.
	 */
	private void key(int keyCode, int character, int type) {
		Event event = new Event();
		event.type = type;
		event.keyCode = keyCode;
		event.character = (char) character;
		fixture.display.post(event);
	}

	/**
	 * Depth-first search for the first button whose text matches exactly; returns null when there
	 * is none.
	 */
	private static Button button(Composite parent, String text) {
		for (Control control : parent.getChildren()) {
			Button found = control instanceof Button button && text.equals(button.getText()) ? button
					: control instanceof Composite composite ? button(composite, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private IDataLine line(String id, String name, String unit) {
		// The measurement is added through the graph component, which is given an id, a name and a
		// unit and null for the last two arguments. The line it creates is then looked up by its
		// id.
		fixture.graphComponent.addMeasurement(id, name, unit, null, null);
		return fixture.graph.getDataLineByID(id);
	}

	/** Runs the action on the dialog once it is open, then makes sure it is closed. */
	private void whenOpen(Consumer<XYGraphConfigDialog> action) {
		// The check runs every 50 ms until a shell whose data is a XYGraphConfigDialog exists.
		// Calling whenOpen again schedules a new timer rather than recursing on the stack.
		fixture.display.timerExec(50, () -> {
			for (Shell shell : fixture.display.getShells()) {
				if (shell.getData() instanceof XYGraphConfigDialog dialog) {
					try {
						action.accept(dialog);
					} catch (Throwable t) {
						failure = t;
					} finally {
						// The dialog is always closed, even when the action fails, so the blocking
						// activateSetting call can return and the stored failure can be rethrown.
						dialog.close();
					}
					return;
				}
			}
			whenOpen(action);
		});
	}

	/**
	 * Finds a menu item by the tool's text and fails the test at once when the menu does not list
	 * that tool.
	 */
	private static MenuItem item(Menu menu, ToolElement element) {
		for (MenuItem item : menu.getItems()) {
			if (element.getText().equals(item.getText())) {
				return item;
			}
		}
		throw new AssertionError(element + " not in the menu");
	}
}
