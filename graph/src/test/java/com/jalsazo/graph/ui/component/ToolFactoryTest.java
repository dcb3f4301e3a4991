/*
 * Checks single tools made by GraphToolbarFactory and GraphMenuFactory. Undo and redo, from a
 * toolbar or a menu, reach the graph's operations manager. Remove boundary is enabled once a
 * boundary line exists on a fed line. A popup menu whose item set was changed shows the new order
 * when it opens.
 */
package com.jalsazo.graph.ui.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.csstudio.swt.xygraph.undo.IUndoableCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.ui.component.configuration.ToolElement;
import com.jalsazo.graph.ui.component.configuration.ToolsConfigurationSet;

/** Undo and redo from the tools, the toolbar's Remove boundary item, rebuilding the popup menu's items. */
class ToolFactoryTest {

	private final GraphFixture fixture = new GraphFixture();

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	@Test
	void undoAndRedoToolsUndoAndRedo() {
		List<String> calls = new ArrayList<>();
		// A recording command, so each undo and redo that reaches it is logged in order.
		fixture.graph.getOperationsManager().addCommand(new IUndoableCommand() {
			@Override
			public void undo() {
				calls.add("undo");
			}

			@Override
			public void redo() {
				calls.add("redo");
			}
		});
		ToolBar toolbar = fixture.graphComponent.createIntegratedToolbar();
		GraphToolbarFactory toolbarFactory = new GraphToolbarFactory(fixture.graphComponent);
		// Selection is fired with a null event, which SWT fills in itself.
		toolbarFactory.createUndo(toolbar).notifyListeners(SWT.Selection, null);
		toolbarFactory.createRedo(toolbar).notifyListeners(SWT.Selection, null);
		Menu menu = fixture.graphComponent.createIntegratedPopupMenu();
		GraphMenuFactory menuFactory = new GraphMenuFactory(fixture.graphComponent);
		menuFactory.createUndo(menu).notifyListeners(SWT.Selection, null);
		menuFactory.createRedo(menu).notifyListeners(SWT.Selection, null);
		// The toolbar pair runs first and the menu pair second, each as undo then redo.
		assertEquals(List.of("undo", "redo", "undo", "redo"), calls);
	}

	@Test
	void removeBoundaryCanBeUsedOnceABoundaryExists() {
		fixture.withTools();
		fixture.graphComponent.addMeasurement("sig", "Sine", "V", -1.5, 1.5);
		fixture.graph.getAction().start();
		fixture.deliver("sig", 20);
		// A boundary line needs data, so the test waits for more than one sample in the provider.
		fixture.waitUntil(() -> fixture.graph.getDataLineByID("sig").getGraphDataProvider().getSize() > 1);
		assertTrue(fixture.graph.getAction().createBoundaryLine(fixture.graph.getDataLineByID("sig")));
		ToolItem removeBoundary = null;
		// Searches every toolbar set; if more than one holds the tool, the last one found is used.
		for (ToolsConfigurationSet set : fixture.graphComponent.getToolConfigurationManager().getToolBarConfigurations()) {
			for (ToolItem item : ((ToolBar) set.getWidget()).getItems()) {
				if (ToolElement.REMOVEBOUNDARY.getText().equals(item.getToolTipText())) {
					removeBoundary = item;
				}
			}
		}
		assertEquals(GraphMessages.GraphMenuFactory_RemoveboundaryText, removeBoundary.getToolTipText());
		assertTrue(removeBoundary.isEnabled());
	}

	@Test
	void popupOpensAfterItsItemsAreRebuilt() {
		fixture.withTools();
		Menu menu = fixture.graph.getCanvas().getMenu();
		ToolsConfigurationSet set = fixture.graphComponent.getToolConfigurationManager().getConfiguration(menu);
		// Removing PAUSE and putting it back at index 0 moves it to the front.
		set.remove(ToolElement.PAUSE);
		// inserting at the front rebuilds every item
		set.insert(0, ToolElement.PAUSE, true);
		// The items are rebuilt when the menu is shown, so after Show the first item must be
		// PAUSE.
		menu.notifyListeners(SWT.Show, null);
		MenuItem first = menu.getItem(0);
		assertEquals(ToolElement.PAUSE.getText(), first.getText());
	}
}
