/*
 * Creates the integrated toolbar through GraphToolbarFactory and checks the main bar's and the
 * Expert bar's tool tips in order. It checks that EXPERT toggles the Expert bar, and that START,
 * PAUSE and STOP follow the run state. ADDCURSOR follows the cursor count, and adding a cursor to
 * a running graph pauses it. The last test checks that the component must be created and its
 * toolbar row must carry GridData first. The static helpers are shared with
 * IntegratedPopupMenuTest.
 */
package com.jalsazo.graph.ui.component;

import static com.jalsazo.graph.ui.component.configuration.ToolElement.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.annotation.CursorAnnotation;
import com.jalsazo.graph.constant.GraphActionState;
import com.jalsazo.graph.ui.component.configuration.ToolElement;

/** The integrated toolbar, its Expert toggle and its sync with the run state and cursors; what the toolbar and the popup menu need first. */
class IntegratedToolbarTest {

	private final GraphFixture fixture = new GraphFixture();
	private final GraphComponent component = fixture.graphComponent;

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	/**
	 * Separators become "|"; other items are named by their tool tip, which holds the element
	 * text.
	 */
	static List<String> tips(ToolBar bar) {
		return Arrays.stream(bar.getItems())
				.map(i -> (i.getStyle() & SWT.SEPARATOR) != 0 ? "|" : i.getToolTipText()).toList();
	}

	/**
	 * A ToolElement maps to its text and anything else maps to "|", so callers write separators as
	 * "|".
	 */
	static List<String> texts(Object... elements) {
		return Arrays.stream(elements).map(e -> e instanceof ToolElement t ? t.getText() : "|").toList();
	}

	/**
	 * Looks up by tool tip; orElseThrow fails the test when the tool is absent.
	 */
	static ToolItem item(ToolBar bar, ToolElement element) {
		return Arrays.stream(bar.getItems()).filter(i -> element.getText().equals(i.getToolTipText()))
				.findFirst().orElseThrow();
	}

	/**
	 * Fires the Selection listeners directly, as a click would.
	 */
	static void select(ToolItem item) {
		item.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void defaultToolbarRunsTheGraphAndTogglesTheExpertBar() {
		ToolBar bar = component.createIntegratedToolbar();
		GraphToolbarFactory factory = new GraphToolbarFactory(component);
		factory.createDefaultToolbar(bar);
		ToolBar expert = factory.getExpertToolBar();

		// Creating the toolbar brings the toolbar row back into the layout.
		assertFalse(((GridData) fixture.composite.getToolbarComposite().getLayoutData()).exclude);
		assertEquals(texts(START, PAUSE, STOP, "|", PANN, RUBBERZOOM, CURSORZOOM, CLEARSAMPLES, RESET, SETTINGS, "|",
				EXPERT), tips(bar));
		assertEquals(texts(RESETCURSOR, SNAPSHOT, ADDCURSOR, REMOVECURSOR, EXPORTCSV, IMPORTCSV, ADDMARKER,
				REMOVEMARKER, ADDBOUNDARY, REMOVEBOUNDARY, ADDTHRESHOLD, REMOVETHRESHOLD), tips(expert));
		// The Expert bar stays hidden until the EXPERT item is toggled.
		assertFalse(expert.getVisible());
		select(item(bar, EXPERT));
		assertTrue(expert.getVisible());
		select(item(bar, EXPERT));
		assertFalse(expert.getVisible());

		select(item(bar, START));
		assertEquals(GraphActionState.START, fixture.graph.getAction().getCurrentState());
		assertFalse(item(bar, START).getEnabled());
		// While running, only START is off; after PAUSE, PAUSE is off and START and STOP are on.
		assertTrue(item(bar, STOP).getEnabled() && item(bar, PAUSE).getEnabled());
		select(item(bar, PAUSE));
		assertEquals(GraphActionState.PAUSE, fixture.graph.getAction().getCurrentState());
		assertFalse(item(bar, PAUSE).getEnabled());
		assertTrue(item(bar, START).getEnabled() && item(bar, STOP).getEnabled());
		fixture.stop();
		// After stopping, only START is enabled.
		assertFalse(item(bar, STOP).getEnabled() || item(bar, PAUSE).getEnabled());
		assertTrue(item(bar, START).getEnabled());
	}

	@Test
	void addCursorIsDisabledAtTwoCursorsAndACursorPausesARunningGraph() {
		GraphToolbarFactory factory = new GraphToolbarFactory(component);
		factory.createDefaultToolbar(component.createIntegratedToolbar());
		ToolItem addCursor = item(factory.getExpertToolBar(), ADDCURSOR);
		fixture.graph.getAction().start();

		CursorAnnotation first = new CursorAnnotation("c1", fixture.graph);
		fixture.graph.addCursorAnnotation(first);
		// Adding a cursor to a running graph pauses it.
		assertEquals(GraphActionState.PAUSE, fixture.graph.getAction().getCurrentState());
		assertTrue(addCursor.getEnabled());
		fixture.graph.addCursorAnnotation(new CursorAnnotation("c2", fixture.graph));
		// ADDCURSOR turns off at two cursors and comes back on when one is removed.
		assertFalse(addCursor.getEnabled());
		fixture.graph.removeCursorAnnotation(first);
		assertTrue(addCursor.getEnabled());
		fixture.stop();
	}

	@Test
	void toolsNeedACreatedGraphAndAGridToolbarRow() {
		GraphComponent uncreated = new GraphComponent();
		// Both factories refuse a component that has not been created yet.
		assertThrows(IllegalStateException.class, () -> new GraphToolbarFactory(uncreated));
		assertThrows(IllegalStateException.class, () -> new GraphMenuFactory(uncreated));
		assertThrows(UnsupportedOperationException.class, uncreated::createIntegratedPopupMenu);
		// Without GridData on the toolbar row, createIntegratedToolbar throws.
		fixture.composite.getToolbarComposite().setLayoutData(null);
		assertThrows(UnsupportedOperationException.class, component::createIntegratedToolbar);
	}
}
