/*
 * Keeps an SWT Menu in step with its tool configuration by creating and removing menu items
 * through a GraphMenuFactory.
 */
package com.jalsazo.graph.ui.component.configuration;

import com.jalsazo.graph.ui.component.GraphMenuFactory;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class DefaultMenuConfigurationListener extends AToolConfigurationListener<MenuItem, Menu>  {

	public DefaultMenuConfigurationListener(GraphMenuFactory graphMenuFactory){
		super(graphMenuFactory);
	}

	/**
	 * Create menu item.
	 * @param event
	 */
	@Override
	public void elementAdded(ToolConfigurationEvent event) {
		
		// Configurations for other widget types, such as tool bars, are ignored.
		if (!(event.getConfiguration().getWidget() instanceof Menu)){
			return;
		}
		
		Menu menu = (Menu)event.getConfiguration().getWidget();
		
		// check visibility of the element
		if (!event.getConfiguration().isVisible(event.getElement())) return;
		
		// Appending is only correct for the last element of the full list. For elements [START,
		// PAUSE, STOP], adding STOP (index 2 = size-1) appends one item, but adding PAUSE (index
		// 1) removes every item and rebuilds the visible ones in configuration order. An element
		// not found gives -1 and also rebuilds.
		if (event.getConfiguration().indexOf(event.getElement()) < event.getConfiguration().getElements().size() -1 ) {
			// recreate all items
			MenuItem items[] = menu.getItems();
			for (MenuItem item : items){
				factory.removeItem(item);
			}
			for (ToolElement elm : event.getConfiguration().getVisibleElements()){
				createItem( menu, elm);
			}
		} else {
			createItem(menu, event.getElement());
		}
	}


	@Override
	public void elementRemoved(ToolConfigurationEvent event) {
		if (!(event.getConfiguration().getWidget() instanceof Menu)){
			return;
		}
		
		Menu menu = (Menu)event.getConfiguration().getWidget();
		
		MenuItem items[] = menu.getItems();
		for (MenuItem item : items){
			// Items are matched by their text, and every item whose text equals the element's text
			// is removed.
			if (event.getElement().getText().equals (item.getText())) {
				factory.removeItem(item);
			}
		}
		
	}
	
}
