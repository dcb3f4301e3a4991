/*
 * Builds the integrated popup menu with GraphMenuFactory's default items and checks the main and
 * Expert labels in order. It also checks which items the Show validators enable as lines, cursors,
 * markers, boundaries and CSV lines come and go. enabledAfterShow fires Show on both menus,
 * because the enabled state is only updated then. Selecting items drives the graph action, and
 * START and STOP follow the run state.
 */
package com.jalsazo.graph.ui.component;

import static com.jalsazo.graph.ui.component.IntegratedToolbarTest.texts;
import static com.jalsazo.graph.ui.component.configuration.ToolElement.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.annotation.CursorAnnotation;
import com.jalsazo.graph.annotation.MarkerAnnotation;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.constant.GraphActionState;
import com.jalsazo.graph.graphDataLine.DataLine;
import com.jalsazo.graph.ui.component.configuration.ToolElement;

/** The integrated popup menu, its Expert submenu and the validators run when a menu is shown. */
class IntegratedPopupMenuTest {

	private final GraphFixture fixture = new GraphFixture();
	private final GraphComponent component = fixture.graphComponent;
	private Menu menu;
	private Menu expert;

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	/**
	 * The Expert submenu is the cascade menu of the EXPERT item, which must exist after the
	 * default items are made.
	 */
	private void createMenu() {
		menu = component.createIntegratedPopupMenu();
		new GraphMenuFactory(component).createDefaultMenuItem(menu);
		expert = item(menu, EXPERT).getMenu();
	}

	static List<String> labels(Menu menu) {
		// Separators become "|" to match IntegratedToolbarTest.texts.
		return Arrays.stream(menu.getItems()).map(i -> (i.getStyle() & SWT.SEPARATOR) != 0 ? "|" : i.getText())
				.toList();
	}

	static MenuItem item(Menu menu, ToolElement element) {
		// Matches by label and takes the first hit; orElseThrow fails the test if the item is
		// missing.
		return Arrays.stream(menu.getItems()).filter(i -> element.getText().equals(i.getText())).findFirst()
				.orElseThrow();
	}

	/** Shows both menus as a right-click would, then tells which of the items are enabled. */
	private List<Boolean> enabledAfterShow(ToolElement... elements) {
		menu.notifyListeners(SWT.Show, new Event());
		expert.notifyListeners(SWT.Show, new Event());
		// SETTINGS sits in the main menu, and all the other checked elements are in Expert.
		return Arrays.stream(elements).map(e -> (e == SETTINGS ? item(menu, e) : item(expert, e)).getEnabled())
				.toList();
	}

	@Test
	void defaultMenuHoldsTheToolsAndAnExpertSubmenu() {
		createMenu();
		// The popup is installed as the canvas' context menu.
		assertSame(menu, fixture.graph.getCanvas().getMenu());
		assertEquals(texts(START, PAUSE, STOP, "|", PANN, RUBBERZOOM, CURSORZOOM, RESET, RESETCURSOR, "|",
				CLEARSAMPLES, SETTINGS, "|", EXPERT), labels(menu));
		assertTrue((item(menu, EXPERT).getStyle() & SWT.CASCADE) != 0);
		assertEquals(texts(SNAPSHOT, EXPORTCSV, IMPORTCSV, CLEARDATALINE, "|", ADDCURSOR, REMOVECURSOR, "|",
				ADDMARKER, REMOVEMARKER, "|", ADDBOUNDARY, REMOVEBOUNDARY, "|", ADDTHRESHOLD, REMOVETHRESHOLD),
				labels(expert));
		assertNotNull(component.getToolConfigurationManager().getConfiguration(expert));

		item(menu, START).notifyListeners(SWT.Selection, new Event());
		assertEquals(GraphActionState.START, fixture.graph.getAction().getCurrentState());
		assertFalse(item(menu, START).getEnabled());
		assertTrue(item(menu, STOP).getEnabled());
		fixture.stop();
		// After stopping, STOP is disabled again.
		assertFalse(item(menu, STOP).getEnabled());
	}

	@Test
	void expertItemsFollowTheLinesCursorsMarkersAndBoundaries() {
		createMenu();
		ToolElement[] checked = { SETTINGS, EXPORTCSV, ADDMARKER, ADDTHRESHOLD, ADDCURSOR, REMOVECURSOR,
				REMOVEMARKER, CLEARDATALINE, ADDBOUNDARY, REMOVEBOUNDARY };
		// With no line, none of the checked items is enabled.
		assertEquals(List.of(false, false, false, false, false, false, false, false, false, false),
				enabledAfterShow(checked));

		component.addMeasurement("sig", "Sine", "V", null, null);
		DataLine line = (DataLine) fixture.graph.getDataLineByID("sig");
		// One LIVE line enables SETTINGS, EXPORTCSV, ADDMARKER, ADDTHRESHOLD, ADDCURSOR and
		// ADDBOUNDARY, and leaves REMOVECURSOR, REMOVEMARKER, CLEARDATALINE and REMOVEBOUNDARY
		// off.
		assertEquals(List.of(true, true, true, true, true, false, false, false, true, false),
				enabledAfterShow(checked));

		CursorAnnotation first = new CursorAnnotation("c1", fixture.graph);
		fixture.graph.addCursorAnnotation(first);
		fixture.graph.addCursorAnnotation(new CursorAnnotation("c2", fixture.graph));
		fixture.graph.addMarkerAnnotation(new MarkerAnnotation("m1", line.getTrace()));
		// Sets the boundary flag directly instead of drawing a boundary.
		line.setBoundaryLineContains(true);
		// At two cursors ADDCURSOR turns off, and with the line flagged as holding a boundary
		// ADDBOUNDARY is off while REMOVEBOUNDARY is on.
		assertEquals(List.of(false, true, true, false, true), enabledAfterShow(ADDCURSOR, REMOVECURSOR,
				REMOVEMARKER, ADDBOUNDARY, REMOVEBOUNDARY));

		fixture.graph.removeCursorAnnotation(first);
		component.addMeasurement("rec", "Recorded", "V", "rec.csv", DataLineState.IMPORTCSV, null, null);
		// After one cursor is removed and an IMPORTCSV line is added, ADDCURSOR, CLEARDATALINE and
		// ADDBOUNDARY are all enabled.
		assertEquals(List.of(true, true, true), enabledAfterShow(ADDCURSOR, CLEARDATALINE, ADDBOUNDARY));
	}
}
