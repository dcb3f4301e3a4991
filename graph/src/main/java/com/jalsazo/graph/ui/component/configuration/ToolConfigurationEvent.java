/*
 * Carries the element that changed together with the configuration set it belongs to. Listeners
 * read the target widget, order and visibility from that set. Both references are set once and
 * only read afterwards.
 */
package com.jalsazo.graph.ui.component.configuration;

public class ToolConfigurationEvent {
	private ToolElement element;
	private ToolsConfigurationSet configuration;

	public ToolConfigurationEvent(ToolElement element, ToolsConfigurationSet configuration) {
		this.element = element;
		this.configuration = configuration;
	}

	public ToolElement getElement() {
		return element;
	}

	public ToolsConfigurationSet getConfiguration() {
		return configuration;
	}

}
