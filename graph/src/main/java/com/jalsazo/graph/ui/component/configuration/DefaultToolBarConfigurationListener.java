/*
 * Keeps an SWT ToolBar in step with its tool configuration by creating and removing tool items
 * through a GraphToolbarFactory, then lays out the tool bar's parent.
 */
package com.jalsazo.graph.ui.component.configuration;

import com.jalsazo.graph.ui.component.GraphToolbarFactory;

import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class DefaultToolBarConfigurationListener extends AToolConfigurationListener<ToolItem, ToolBar> {

	public DefaultToolBarConfigurationListener(GraphToolbarFactory graphToolbarFactory) {
		super(graphToolbarFactory);
	}

	/**
	 * Create control element
	 * @param event
	 */
	@Override
	public void elementAdded(ToolConfigurationEvent event) {
		if (!(event.getConfiguration().getWidget() instanceof ToolBar)) {
			return;
		}

		ToolBar toolbar = (ToolBar) event.getConfiguration().getWidget();

		// check visibility of the element
		if (!event.getConfiguration().isVisible(event.getElement()))
			return;

		// Same rule as the menu listener: only the last element of the full list is appended. Any
		// earlier index, or -1 for an element not found, removes all items and recreates the
		// visible elements in configuration order.
		if (event.getConfiguration().indexOf(event.getElement()) < event.getConfiguration().getElements().size() - 1) {
			// recreate all items
			ToolItem items[] = toolbar.getItems();
			for (ToolItem item : items) {
				factory.removeItem(item);
			}
			for (ToolElement elm : event.getConfiguration().getVisibleElements()) {
				createItem(toolbar, elm);
			}
		} else {
			createItem(toolbar, event.getElement());
		}

		// Re-lays out the parent and all its descendants so that the changed tool bar width takes
		// effect.
		toolbar.getParent().layout(true, true);
	}


	/**
	 * Remove the control element
	 * @param event
	 */
	@Override
	public void elementRemoved(ToolConfigurationEvent event) {
		if (!(event.getConfiguration().getWidget() instanceof ToolBar)) {
			return;
		}

		ToolBar toolbar = (ToolBar) event.getConfiguration().getWidget();

		ToolItem items[] = toolbar.getItems();
		for (ToolItem item : items) {
			// Tool items are matched by their tool tip, not their text. Every item whose tool tip
			// equals the element's text is removed.
			if (event.getElement().getText().equals(item.getToolTipText())) {
				factory.removeItem(item);
			}
		}

		toolbar.getParent().layout(true, true);
	}

}
