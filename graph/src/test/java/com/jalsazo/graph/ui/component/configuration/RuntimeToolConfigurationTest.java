/*
 * Changes the tool sets of a fixture built with tools at runtime and checks that their widgets
 * follow. The main toolbar set and the Expert submenu set are used, with add, insert, setVisible
 * and remove. Visible items must match the set's visible elements in order. A tool still acts
 * after its bar has been changed.
 */
package com.jalsazo.graph.ui.component.configuration;

import static com.jalsazo.graph.ui.component.configuration.ToolElement.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.constant.GraphActionState;

/** Tools added, inserted, hidden and removed at runtime show up as toolbar and menu items. */
class RuntimeToolConfigurationTest {

	/**
	 * Initializers run in order, so the manager is read from a fixture that already has its tools.
	 */
	private final GraphFixture fixture = new GraphFixture().withTools();
	private final ToolConfigurationManager manager = fixture.graphComponent.getToolConfigurationManager();

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	/**
	 * Takes the first set that holds the element; orElseThrow fails the test if none does.
	 */
	private static ToolsConfigurationSet holding(Collection<ToolsConfigurationSet> sets, ToolElement element) {
		return sets.stream().filter(s -> s.getElements().contains(element)).findFirst().orElseThrow();
	}

	private static List<String> texts(List<ToolElement> elements) {
		return elements.stream().map(ToolElement::getText).toList();
	}

	/** Tool tips of a toolbar's or labels of a menu's items, separators left out. */
	private static List<String> shown(Item[] items) {
		// Separators are left out, so the lists compare element texts only.
		return Arrays.stream(items).filter(i -> (i.getStyle() & SWT.SEPARATOR) == 0)
				.map(i -> i instanceof ToolItem t ? t.getToolTipText() : i.getText()).toList();
	}

	@Test
	void toolbarItemsFollowTheMainBarSet() {
		ToolsConfigurationSet set = holding(manager.getToolBarConfigurations(), START);
		ToolBar bar = (ToolBar) set.getWidget();

		set.add(UNDO, true);
		// REDO is added but hidden, so the last item shown is still UNDO.
		set.add(REDO, false);
		assertEquals(UNDO.getText(), bar.getItem(bar.getItemCount() - 1).getToolTipText());
		set.insert(0, RESAMPLEAVERAGE, true);
		set.setVisible(PANN, false);
		assertFalse(shown(bar.getItems()).contains(PANN.getText()));
		set.setVisible(PANN, true);
		set.remove(STOP);
		// MERGECSV is not in this set, so removing it must leave the item count unchanged.
		int count = bar.getItemCount();
		set.remove(MERGECSV);
		assertEquals(count, bar.getItemCount());
		// RESAMPLEAVERAGE comes first, PANN is visible again, STOP is gone and hidden REDO is not
		// shown.
		assertEquals(texts(List.of(RESAMPLEAVERAGE, START, PAUSE, PANN, RUBBERZOOM, CURSORZOOM, CLEARSAMPLES, RESET,
				SETTINGS, EXPERT, UNDO)), shown(bar.getItems()));

		ToolItem start = Arrays.stream(bar.getItems()).filter(i -> START.getText().equals(i.getToolTipText()))
				.findFirst().orElseThrow();
		start.notifyListeners(SWT.Selection, new Event());
		assertEquals(GraphActionState.START, fixture.graph.getAction().getCurrentState());
		// START still works after the rebuild and disables itself while the graph runs.
		assertFalse(start.getEnabled());
		fixture.stop();
	}

	@Test
	void expertMenuItemsFollowTheSubmenuSet() {
		ToolsConfigurationSet set = holding(manager.getMenuConfigurations(), SNAPSHOT);
		Menu menu = (Menu) set.getWidget();

		// An element added with add goes to the end of the submenu.
		set.add(EXPANDXAXIS, true);
		assertEquals(EXPANDXAXIS.getText(), menu.getItem(menu.getItemCount() - 1).getText());
		set.insert(0, MERGECSV, true);
		set.remove(SNAPSHOT);
		set.setVisible(ADDCURSOR, false);
		// Hidden ADDCURSOR and removed SNAPSHOT are missing, and MERGECSV, inserted at the front,
		// comes first, followed by EXPORTCSV.
		assertEquals(texts(set.getVisibleElements()), shown(menu.getItems()));
		assertEquals(List.of(MERGECSV.getText(), EXPORTCSV.getText()), shown(menu.getItems()).subList(0, 2));
		assertFalse(shown(menu.getItems()).contains(ADDCURSOR.getText()));
	}
}
