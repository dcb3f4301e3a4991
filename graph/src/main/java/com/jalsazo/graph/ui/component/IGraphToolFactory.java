/*
 * A factory for graph tools, generic in the item type T and the parent widget type W. Each create
 * method builds one tool item under the given parent for the graph, cursor, CSV, marker, boundary
 * and threshold lines, undo/redo and resampling actions.
 */
package com.jalsazo.graph.ui.component;

import com.jalsazo.graph.ui.component.configuration.ToolElement;

/**
 * 
 * @param <T> type of toolbar/menu/ event tool item / event menu item
 * @param <W> parent Widget
 */
public interface IGraphToolFactory<T, W>
{
    // Graph tool
    public T createStart( W parent );
    public T createPause( W parent );
    public T createStop( W parent );
    public T createPann( W parent );
    public T createRubberZoom( W parent );
    public T createClearSamples( W parent );
    public T createClearDataLines( W parent );
    public T createReset( W parent );
    public T createSnapshot( W parent );
    public T createSetting( W parent );
    public T createExpert( W parent );
    public T createRestoreCursor( W parent );
    public T createAddCursor( W parent );
    public T createRemoveCursor( W parent );
    public T createCursorZoom( W parent );    

    public T createExportCSV( W parent );
    public T createImportCSV( W parent );
    public T createMergeCSV( W parent );

    public T createAddMarker( W parent );
    public T createRemoveMarker( W parent );

    public T createAddBoundaryLine( W parent );
    public T createRemoveBoundaryLine( W parent );
    
    public T createAddThresholdLine( W parent );
    public T createRemoveThresholdLine( W parent );
    
    public T createUndo( W parent );
    public T createRedo( W parent );

    // Resize tool
    public T createExpandXAxis( W parent );
    public T createResampleNative( W parent );
    public T createResampleAverage( W parent );
    public T createResampleMaxValue( W parent );

    // Dynamic Create
    public T createItem( W parent, ToolElement toolExtn );
    /**
     * Takes back an item that this factory created.
     */
    public void removeItem( T pToolItem );
}
