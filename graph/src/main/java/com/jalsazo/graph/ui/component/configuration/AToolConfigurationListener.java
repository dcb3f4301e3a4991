/*
 * Turns tool configuration events into concrete controls. createItem maps each ToolElement to
 * exactly one creation method on the shared factory and passes it the container widget W.
 * elementChanged reads the element's visibility in the event's configuration and forwards the
 * event to elementAdded or elementRemoved, which concrete subclasses implement for a specific
 * container type.
 */
package com.jalsazo.graph.ui.component.configuration;

import com.jalsazo.graph.ui.component.IGraphToolFactory;

public abstract class AToolConfigurationListener<T, W> implements IToolConfigurationListener {	
	
	/**
	 * Package-private so that subclasses can call removeItem on the same factory that created the
	 * items.
	 */
	IGraphToolFactory<T, W> factory;
	
	public AToolConfigurationListener(IGraphToolFactory<T, W> factory){
		this.factory = factory;
	}
	
	/**
	 * Create the control element
	 * @param widget
	 * @param element
	 */
	protected void createItem(W widget, ToolElement element){
		
		// Every ToolElement constant has a case, so each visible element produces one factory call
		// with the container. The item is created wherever the factory places it; this method does
		// no ordering or visibility check of its own.
		switch (element) {
			case START: {
				factory.createStart(widget);
				break;
			}	
			case PAUSE: {
				factory.createPause(widget);
				break;
			}	
			case STOP: {
				factory.createStop(widget);
				break;
			}	
			case PANN: {
				factory.createPann(widget);
				break;
			}	
			case RUBBERZOOM: {
				factory.createRubberZoom(widget);
				break;
			}	
			case CLEARSAMPLES: {
				factory.createClearSamples(widget);
				break;
			}	
			case CLEARDATALINE: {
				factory.createClearDataLines(widget);
				break;
			}	
			case RESET: {
				factory.createReset(widget);
				break;
			}	
			case SNAPSHOT: {
				factory.createSnapshot(widget);
				break;
			}	
			case SETTINGS: {
				factory.createSetting(widget);
				break;
			}	
			case EXPERT: {
				factory.createExpert(widget);
				break;
			}	
			case RESETCURSOR: {
				factory.createRestoreCursor(widget);
				break;
			}	
			case ADDCURSOR: {
				factory.createAddCursor(widget);
				break;
			}	
			case REMOVECURSOR: {
				factory.createRemoveCursor(widget);
				break;
			}	
			case CURSORZOOM: {
				factory.createCursorZoom(widget);
				break;
			}	
			case EXPORTCSV: {
				factory.createExportCSV(widget);
				break;
			}	
			case IMPORTCSV: {
				factory.createImportCSV(widget);
				break;
			}	
			case ADDMARKER: {
				factory.createAddMarker(widget);
				break;
			}	
			case REMOVEMARKER: {
				factory.createRemoveMarker(widget);
				break;
			}	
			case ADDBOUNDARY: {
				factory.createAddBoundaryLine(widget);
				break;
			}	
			case REMOVEBOUNDARY: {
				factory.createRemoveBoundaryLine(widget);
				break;
			}	
			case ADDTHRESHOLD: {
				factory.createAddThresholdLine(widget);
				break;
			}	
			case REMOVETHRESHOLD: {
				factory.createRemoveThresholdLine(widget);
				break;
			}	
			case UNDO: {
				factory.createUndo(widget);
				break;
			}	
			case REDO: {
				factory.createRedo(widget);
				break;
			}	
			case MERGECSV: {
				factory.createMergeCSV(widget);
				break;
			}
			case EXPANDXAXIS: {
				factory.createExpandXAxis(widget);
				break;
			}
			case RESAMPLENATIVE: {
				factory.createResampleNative(widget);
				break;
			}
			case RESAMPLEAVERAGE: {
				factory.createResampleAverage(widget);
				break;
			}
			case RESAMPLEMAXVALUE: {
				factory.createResampleMaxValue(widget);
				break;
			}
			// Reached only by a constant added to ToolElement without a case here, and then
			// nothing is created.
			default:
				break;
			}
		
	}
	
	

	/**
	 * Add or remove an element depending on its visibility
	 * @param event
	 */
	@Override
	public void elementChanged(ToolConfigurationEvent event) {
		// Visibility is read when the event is handled, so the configuration must already hold the
		// new state when elementChanged is fired.
		if (event.getConfiguration().isVisible(event.getElement())){
			this.elementAdded(event);
		} else {
			this.elementRemoved(event);
		}
	}

}
