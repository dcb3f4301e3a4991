package com.jalsazo.graph.ui.component.configuration;

/**
 * Receives changes to a ToolsConfigurationSet. Each implementation picks which widget type it
 * handles.
 */
public interface IToolConfigurationListener {

	/**
	 * Trigged when a new element should be added
	 */
	public void elementAdded(ToolConfigurationEvent event);
	
	/**
	 * Trigged when an element should be removed
	 * @param event
	 */
	public void elementRemoved(ToolConfigurationEvent event);
	
	/**
	 * Trigged when visibility of an element has changed
	 * @param event
	 */
	public void elementChanged(ToolConfigurationEvent event);
}
