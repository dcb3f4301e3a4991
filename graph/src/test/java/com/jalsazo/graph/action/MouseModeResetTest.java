/*
 * Tests that the Reset cursor tool puts the mouse back into its default mode, ZoomType.NONE, in
 * which the wheel zooms. Tools are triggered by finding their item in the toolbar or menu built by
 * the fixture's tools and sending it a Selection event. The wheel is simulated on the canvas and
 * followed by a short wait so that its deferred zoom has run before the range is checked.
 */
package com.jalsazo.graph.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.csstudio.swt.xygraph.linearscale.Range;
import org.csstudio.swt.xygraph.undo.ZoomType;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.ui.component.configuration.ToolConfigurationManager;
import com.jalsazo.graph.ui.component.configuration.ToolElement;
import com.jalsazo.graph.ui.component.configuration.ToolsConfigurationSet;

/** The Reset cursor tool takes the mouse back to its default mode (drag-pan, wheel zoom). */
class MouseModeResetTest {

	private final GraphFixture fixture = new GraphFixture().withTools();
	private final XYGraphExt graph = fixture.graph;

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	/** Selects the element's item in the toolbar (or menu) whose set lists it. */
	private void select(ToolElement element, boolean toolbar) {
		ToolConfigurationManager manager = fixture.graphComponent.getToolConfigurationManager();
		ToolsConfigurationSet set = (toolbar ? manager.getToolBarConfigurations() : manager.getMenuConfigurations())
				.stream().filter(s -> s.getElements().contains(element)).findFirst().orElseThrow();
		Item[] items = toolbar ? ((ToolBar) set.getWidget()).getItems() : ((Menu) set.getWidget()).getItems();
		Widget item = Arrays.stream(items)
				.filter(i -> element.getText().equals(i instanceof ToolItem t ? t.getToolTipText() : i.getText()))
				.findFirst().orElseThrow();
		item.notifyListeners(SWT.Selection, new Event());
	}

	/** Turns the wheel over the middle of the plot and lets its deferred zoom run. */
	private void wheel() {
		Event event = new Event();
		event.x = 400;
		event.y = 250;
		graph.getCanvas().notifyListeners(SWT.MouseMove, event);
		// The move comes first so that the wheel acts over the middle of the plot at (400, 250); a
		// count of 3 turns it three steps.
		event.count = 3;
		graph.getCanvas().notifyListeners(SWT.MouseWheel, event);
		long end = System.currentTimeMillis() + 100;
		// Waits 100 ms through the fixture, which gives the deferred zoom time to run.
		fixture.waitUntil(() -> System.currentTimeMillis() > end);
	}

	@Test
	void resetCursorBringsBackTheWheelZoom() {
		Range initial = graph.primaryXAxis.getRange();
		select(ToolElement.PANN, true);
		assertEquals(ZoomType.PANNING, graph.getZoomType());
		wheel();
		// In panning mode the wheel leaves the range as it was.
		assertEquals(initial, graph.primaryXAxis.getRange());

		select(ToolElement.RESETCURSOR, true);
		assertEquals(ZoomType.NONE, graph.getZoomType());
		wheel();
		Range zoomed = graph.primaryXAxis.getRange();
		// In the default mode the wheel zooms in, so the visible span gets narrower.
		assertTrue(zoomed.getUpper() - zoomed.getLower() < initial.getUpper() - initial.getLower(), zoomed.toString());

		// The same reset also works from the menu.
		select(ToolElement.RUBBERZOOM, false);
		assertEquals(ZoomType.RUBBERBAND_ZOOM, graph.getZoomType());
		select(ToolElement.RESETCURSOR, false);
		assertEquals(ZoomType.NONE, graph.getZoomType());
	}
}
