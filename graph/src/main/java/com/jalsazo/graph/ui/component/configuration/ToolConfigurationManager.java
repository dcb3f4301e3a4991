package com.jalsazo.graph.ui.component.configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Widget;

/**
 * Holds at most one configuration per widget, keyed by the widget the configuration reports.
 */
public class ToolConfigurationManager { 
	
	// Configuration repository
	Map< Widget, ToolsConfigurationSet> configurations = new HashMap< Widget, ToolsConfigurationSet>();
	
	/**
	 * Get all possible elements from enumeration
	 * @return
	 */
	public ToolElement[] getControlElements() {
		return ToolElement.values();
	}

	
	/**
	 * Add new configuration for widget
	 * @param configuration
	 */
	public void addConfiguration(ToolsConfigurationSet configuration) {
		// Adding a second configuration for the same widget replaces the earlier one.
		configurations.put(configuration.getWidget(), configuration);
	}
	
	/**
	 * Get a configuration set for a widget.
	 * @param widget
	 * @return
	 */
	public ToolsConfigurationSet getConfiguration(Widget widget){
		// Returns null when no configuration has been added for the widget.
		return configurations.get(widget);
	}
	
	/**
	 * Return all configurations
	 * @return
	 */
	public Collection<ToolsConfigurationSet> getConfigurations() {
		// This is the map's live values view. Later additions show through it, and removing from
		// it drops the mapping.
		return configurations.values();
	}
	
	/**
	 * Get list of all configurations for Tool Bar
	 * @return
	 */
	public Collection<ToolsConfigurationSet> getToolBarConfigurations(){
		List<ToolsConfigurationSet> result = new ArrayList<ToolsConfigurationSet>();
		// Result order follows HashMap iteration, not the order in which configurations were
		// added.
		for (Widget w : configurations.keySet()){
			if (w instanceof ToolBar){
				result.add(configurations.get(w));
			}
		}
		return result;
	}
	
	/**
	 * Get list of all configurations for Menu
	 * @return
	 */
	public Collection<ToolsConfigurationSet> getMenuConfigurations(){
		List<ToolsConfigurationSet> result = new ArrayList<ToolsConfigurationSet>();
		for (Widget w : configurations.keySet()){
			if (w instanceof Menu){
				result.add(configurations.get(w));
			}
		}
		return result;
	}
}
