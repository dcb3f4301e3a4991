/*
 * Builds lazily created menu validators that decide whether graph toolbar and menu actions are
 * enabled. Each getter creates its anonymous IMenuValidator on the first call, caches it in a
 * field and returns that same instance afterwards. Every isEnabled call reads the current
 * XYGraphExt from graphComponent, so the answer follows the graph's live data lines, cursors,
 * markers and thresholds. graphComponent must therefore be set before any validator is asked, or
 * isEnabled throws NullPointerException.
 */
package com.jalsazo.graph.ui.component;

import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.graphDataLine.DataLine;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.ui.component.configuration.IToolConfigurationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AbstractToolFactory<T, W> {


    /**
     * Returned as is by getItemMap, without a copy; this class never assigns it, so it stays null
     * until set from elsewhere in the package.
     */
    Map<String, T> itemMap ;

    /* main graph component in which the toolbar and menu are currently visible */
    GraphComponent graphComponent ;

    IToolConfigurationListener defaultToolConfigurationListener;
    
    //validators    
    IMenuValidator clearDataLinesValidator;
    IMenuValidator  emptyDataLinesValidator;
    IMenuValidator emptyVisibleDataLinesValidator;
    IMenuValidator addCursorValidator;
    IMenuValidator  removeCursorValidator;
    IMenuValidator removeMarkerValidator;
    IMenuValidator addBoundaryLinesValidator;
    IMenuValidator removeBoundaryLinesValidator;
    IMenuValidator removeThresholdLinesValidator;
    
    
    public Map <String, T> getItemMap() {
        return itemMap ;
    }

    /**
     * Cached in clearDataLinesValidator; enabled as soon as any data line on the graph was
     * imported from CSV.
     */
    IMenuValidator getCSVDataLinesValidator() {

        if(clearDataLinesValidator == null) {
            clearDataLinesValidator = new IMenuValidator() {
                @Override
                public boolean isEnabled() {
                    boolean enableState = false;
                    XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();
                    // Iterating over a copy keeps the loop independent of changes made to the
                    // graph's list while it runs.
                    List<IDataLine> tempDataLineList = new ArrayList<>(xyGraphExtn.getDataLineList());
                    for(IDataLine dataLine:tempDataLineList) {
                        if(dataLine.getDataLineState() == DataLineState.IMPORTCSV) {
                            enableState = true;
                            // One match decides the result, so the scan stops early; an empty list
                            // leaves the result false.
                            break;
                        }
                    }
                    return enableState;
                }
            };
        }
        return clearDataLinesValidator;
    }


    IMenuValidator getEmptyDataLinesValidator() {
        if(emptyDataLinesValidator == null) {
            emptyDataLinesValidator = new IMenuValidator() {
                @Override
                public boolean isEnabled() {
                    XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();
                    // Enabled when the graph holds any data line, whether visible or not.
                    return !xyGraphExtn.getDataLineList().isEmpty();
                }
            };
        }
        return emptyDataLinesValidator;
    }


    /**
     * Enabled while at least one data line is visible.
     */
    IMenuValidator getEmptyVisibleDataLinesValidator() {
        if(emptyVisibleDataLinesValidator == null) {
            emptyVisibleDataLinesValidator = new IMenuValidator() {
                @Override
                public boolean isEnabled() {
                    XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();
                    // anyMatch returns false for an empty list, so a graph with no lines disables
                    // the action.
                    return xyGraphExtn.getDataLineList().stream().anyMatch(IDataLine::isVisible);
                }
            };
        }
        return emptyVisibleDataLinesValidator;
    }


    IMenuValidator getAddCursorValidator() {
        if(addCursorValidator == null) {
            addCursorValidator = new IMenuValidator() {
                @Override
                public boolean isEnabled() {
                    XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();
                    // For example, with one data line and one cursor this returns true; a second
                    // cursor makes it false, which caps cursors at two.
                    return !xyGraphExtn.getDataLineList().isEmpty() && xyGraphExtn.getCursorList().size() < 2;
                }
            };
        }
        return addCursorValidator;
    }


    IMenuValidator getRemoveCursorValidator() {
        if(removeCursorValidator == null) {
            removeCursorValidator = new IMenuValidator() {
                @Override
                public boolean isEnabled() {
                    XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();
                    // Enabled while at least one cursor exists.
                    return !xyGraphExtn.getCursorList().isEmpty();
                }
            };
        }
        return removeCursorValidator;
    }


    IMenuValidator getRemoveMarkerValidator() {
        if(removeMarkerValidator == null) {
            removeMarkerValidator = new IMenuValidator() {
                @Override
                public boolean isEnabled() {
                    XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();
                    // Enabled while at least one marker exists.
                    return !xyGraphExtn.getMarkerList().isEmpty();
                }
            };
        }
        return removeMarkerValidator;
    }


    IMenuValidator getAddBoundaryLinesValidator() {
        if(addBoundaryLinesValidator == null) {
            addBoundaryLinesValidator = new IMenuValidator() {
                @Override
                public boolean isEnabled() {
                    XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();
                    // Every visible line is cast to DataLine, so each one must be a DataLine. The
                    // action is enabled if any visible line still lacks boundary lines, and
                    // disabled when no line is visible.
                    for(IDataLine dl:xyGraphExtn.getVisibleDataLines()) {
                        if(!(((DataLine)dl).isBoundaryLineContains())) {
                            return true;
                        }
                    }
                    return false;
                }
            };
        }
        return addBoundaryLinesValidator;
    }


    IMenuValidator getRemoveBoundaryLinesValidator() {
        if(removeBoundaryLinesValidator == null) {
            removeBoundaryLinesValidator = new IMenuValidator() {
                @Override
                public boolean isEnabled() {
                    XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();
                    // The opposite test to the add check: enabled if any visible line already has
                    // boundary lines.
                    for(IDataLine dl:xyGraphExtn.getVisibleDataLines()) {
                        if((((DataLine)dl).isBoundaryLineContains())) {
                            return true;
                        }
                    }
                    return false;
                }
            };
        }
        return removeBoundaryLinesValidator;
    }


    /**
     * Cached in removeThresholdLinesValidator; enabled while the graph has any threshold.
     */
    IMenuValidator getThresholdLinesValidator() {
        if(removeThresholdLinesValidator == null) {
            removeThresholdLinesValidator = new IMenuValidator() {
                @Override
                public boolean isEnabled() {
                    XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();
                    return !xyGraphExtn.getThresholdList().isEmpty();
                }
            };
        }
        return removeThresholdLinesValidator;
    }
}
