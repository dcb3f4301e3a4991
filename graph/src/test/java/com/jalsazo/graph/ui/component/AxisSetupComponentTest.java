/*
 * Drives the Setup tab's checkbox tree by firing the SWT events its widgets would send: check-box
 * selections on the tree, combo selections, the colour button's own listener and the CSV delete
 * button. The tests then check the lines, traces, axes and tree state. Each test starts with two
 * live lines, Sine and Ramp, both on unit V, and CSV lines are added to the graph directly. Rows
 * are found by walking the component's model groups to the line's model and asking the viewer for
 * its TreeItem, whose data keys hold the row's controls.
 */
package com.jalsazo.graph.ui.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.TypedListener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.model.AxisSetupDataLineModel;
import com.jalsazo.graph.model.AxisSetupModel;

/** The Setup tab shows or hides lines, recolours and moves them, deletes CSV groups. */
class AxisSetupComponentTest {

	/**
	 * The composite holding the Setup tab comes from the fixture with tools; both live lines exist
	 * before each test body runs.
	 */
	private final GraphFixture fixture = new GraphFixture().withTools();
	private final AxisSetupComponent setup = fixture.composite.getAxisSetupComponent();
	private final CheckboxTreeViewer viewer = setup.getCheckboxTreeViewer();
	private final IDataLine sine = live("sine", "Sine");
	private final IDataLine ramp = live("ramp", "Ramp");

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	@Test
	void uncheckingALineHidesItAndLocksItsRow() {
		// Unchecking hides both the line and its trace and disables its axis combos, while the
		// parent row stays checked but greyed because the group is mixed.
		click(sine, false);
		assertFalse(sine.isVisible());
		assertFalse(sine.getTrace().isVisible());
		assertFalse(combo(sine, AxisSetupComponent.YAXIS_ITEM_ID).isEnabled());
		assertFalse(combo(sine, AxisSetupComponent.XAXIS_ITEM_ID).isEnabled());
		AxisSetupModel live = model(sine).getParent();
		assertTrue(viewer.getChecked(live) && viewer.getGrayed(live));

		click(sine, true);
		assertTrue(sine.isVisible());
		assertTrue(combo(sine, AxisSetupComponent.YAXIS_ITEM_ID).isEnabled());
	}

	@Test
	void axisCombosMoveALineToANewAxis() {
		CCombo y = combo(sine, AxisSetupComponent.YAXIS_ITEM_ID);
		// Index 0 keeps the line on Ramp's V axis and index 1 moves it to a new axis titled V#2,
		// after which the combo lists the line's own axis first.
		assertEquals(2, y.getItemCount());
		choose(y, 0);
		assertSame(ramp.getyAxis(), sine.getyAxis());
		choose(y, 1);
		assertEquals("V#2", sine.getTrace().getYAxis().getTitle());
		assertEquals("V", ramp.getyAxis().getTitle());
		assertEquals(List.of("V#2", "V"), Arrays.asList(combo(sine, AxisSetupComponent.YAXIS_ITEM_ID).getItems()));

		CCombo x = combo(sine, AxisSetupComponent.XAXIS_ITEM_ID);
		// The last x entry likewise gives the line its own x axis, named after Ramp's with #2.
		choose(x, x.getItemCount() - 1);
		assertNotSame(ramp.getxAxis(), sine.getTrace().getXAxis());
		assertEquals(ramp.getxAxis().getTitle() + "#2", sine.getxAxis().getTitle());
	}

	@Test
	void choosingTheSharedAxisAgainDropsTheLoneAxis() {
		// The second time, with the line on V#2, index 1 is the shared V (the list is now V#2, V),
		// so the line returns and the emptied V#2 axis is removed.
		choose(combo(sine, AxisSetupComponent.YAXIS_ITEM_ID), 1);
		choose(combo(sine, AxisSetupComponent.YAXIS_ITEM_ID), 1);
		assertSame(ramp.getyAxis(), sine.getTrace().getYAxis());
		assertNull(fixture.graph.getYAxisByTitle("V#2"));
	}

	@Test
	void colourButtonRecoloursTheTrace() {
		TreeItem item = item(model(sine));
		// The row's colour selector is stored under COLOR_BUTTON_ITEM_ID, and setting its value
		// fires no event.
		ColorSelector colour = (ColorSelector) item.getData(AxisSetupComponent.COLOR_BUTTON_ITEM_ID);
		colour.setColorValue(new RGB(10, 20, 30));
		// the selector's own listener opens the native colour dialog; run only the Setup tab's
		for (Listener listener : colour.getButton().getListeners(SWT.Selection)) {
			// The wrapped listener is matched by class name prefix, which also covers anonymous
			// and nested classes of AxisSetupComponent.
			if (listener instanceof TypedListener typed
					&& typed.getEventListener().getClass().getName().startsWith(AxisSetupComponent.class.getName())) {
				Event event = new Event();
				event.type = SWT.Selection;
				event.widget = colour.getButton();
				listener.handleEvent(event);
			}
		}
		assertEquals(new RGB(10, 20, 30), sine.getTrace().getTraceColor().getRGB());
		// Column 2 shows the colour as lowercase hex: 10, 20, 30 is 0a, 14, 1e.
		assertEquals("#0a141e", item.getText(2));
	}

	@Test
	void deleteButtonRemovesTheCsvGroupOnly() {
		// Two IMPORTCSV lines from run.csv form a group whose row gets a delete button; the live
		// group's row has none.
		IDataLine a = fixture.graph.addDataLine("run.csv", "V", "A_CSV", "ID_CSVA_CSV", DataLineState.IMPORTCSV, false);
		fixture.graph.addDataLine("run.csv", "V", "B_CSV", "ID_CSVB_CSV", DataLineState.IMPORTCSV, false);
		assertNull(item(model(sine).getParent()).getData(AxisSetupComponent.CSV_DELETE_ITEM_ID));
		Button delete = (Button) item(model(a).getParent()).getData(AxisSetupComponent.CSV_DELETE_ITEM_ID);

		// A null event is enough for notifyListeners; afterwards only the live lines remain, one
		// model group is left and the button itself is disposed.
		delete.notifyListeners(SWT.Selection, null);
		assertEquals(List.of(sine, ramp), fixture.graph.getDataLineList());
		assertEquals(1, setup.axisModelList.size());
		assertTrue(delete.isDisposed());
	}

	private IDataLine live(String id, String name) {
		fixture.graphComponent.addMeasurement(id, name, "V", null, null);
		return fixture.graph.getDataLineByID(id);
	}

	private AxisSetupDataLineModel model(IDataLine line) {
		// Searches every group's children by identity and reports a missing line as an assertion
		// error naming it.
		for (AxisSetupModel group : setup.axisModelList) {
			for (AxisSetupDataLineModel child : group.getChilds()) {
				if (child.getDataLine() == line) {
					return child;
				}
			}
		}
		throw new AssertionError(line.getDataLineName() + " not in the Setup tab");
	}

	private TreeItem item(Object element) {
		// The viewer's lookup from a model element to its tree widget.
		return (TreeItem) viewer.testFindItem(element);
	}

	private CCombo combo(IDataLine line, String key) {
		return (CCombo) item(model(line)).getData(key);
	}

	/** A click on the line's check box. */
	private void click(IDataLine line, boolean checked) {
		// Sets the check mark and fires a tree Selection with detail CHECK on that item, the event
		// a checkbox tree viewer turns into a check-state change.
		TreeItem item = item(model(line));
		item.setChecked(checked);
		Event event = new Event();
		event.item = item;
		event.detail = SWT.CHECK;
		viewer.getTree().notifyListeners(SWT.Selection, event);
	}

	private static void choose(CCombo combo, int index) {
		// select alone sends no event, so Selection is fired by hand with a null event.
		combo.select(index);
		combo.notifyListeners(SWT.Selection, null);
	}
}
