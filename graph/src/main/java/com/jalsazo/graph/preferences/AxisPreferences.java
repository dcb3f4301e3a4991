/*
 * Saves, restores and renames per-axis scale settings in the Eclipse instance-scope preference
 * store. Each y axis gets its own node under NODE_ROOT/yAxisSettings, keyed by the axis title. The
 * node holds an auto-scale flag and, for manually scaled axes, the lower and upper range.
 * setYAxisPreferences writes an axis's current state, loadYAxisPreferences applies stored state
 * back, and renameYAxisPreferences moves the settings when a title changes.
 */
package com.jalsazo.graph.preferences;

import com.jalsazo.graph.extn.AxisExtn;

import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AxisPreferences {

    final static Logger logger = LoggerFactory.getLogger(AxisPreferences.class);
    public static final String NODE_ROOT = "com.jalsazo.measurement.presentation";
    public static final String NODE_Y_AXIS_SETTINGS = "yAxisSettings";
    public static final String AUTO_SCALE = "autoScale";
    public static final String MIN_VALUE = "minValue";
    public static final String MAX_VALUE = "maxValue";
    
    public static Preferences getYAxisPreferences(String nodeName) {
        Preferences preferences =
                InstanceScope.INSTANCE.getNode(NODE_ROOT);
        Preferences settings = preferences.node(NODE_Y_AXIS_SETTINGS);
        // Preference paths use "/" as a separator, so a title such as "V/s" is stored as the
        // single child "V::s" rather than as nested nodes; a null name throws NullPointerException
        // here.
        return settings.node(nodeName.replace( "/", "::" ) );
    }

    public static void setYAxisPreferences(Axis axis) {
        Preferences preferences = getYAxisPreferences(axis.getTitle());
        preferences.putBoolean(AUTO_SCALE, axis.isAutoScale());
        // Min and max are written only for manual scaling; switching to auto scale leaves any
        // earlier stored range in the node untouched.
        if(!axis.isAutoScale()) {
            if(axis instanceof AxisExtn) {
                axis.setZoomType(null);
            }
            Range range = axis.getRange() ;
            
            preferences.putDouble(MIN_VALUE, range.getLower());
            preferences.putDouble(MAX_VALUE, range.getUpper());
        }
        try {
            // A flush failure is only logged, never thrown, so callers cannot tell that the save
            // did not persist.
            preferences.flush();
        } catch (BackingStoreException e) {
            logger.error("Error setting up preferences", e);
        }
    }
    
    public static void renameYAxisPreferences(Axis axis, String oldAxisName, String newAxisName) {
        Preferences oldPreferences = getYAxisPreferences(oldAxisName);
        if(axis instanceof AxisExtn) {
            axis.setZoomType(null);
        }
        Range range = axis.getRange() ;
        // Missing keys fall back to the axis's current state; for example, an old node without
        // minValue on an axis ranging 0 to 10 yields minValue 0.
        double minValue = oldPreferences.getDouble(MIN_VALUE, range.getLower());
        double maxValue = oldPreferences.getDouble(MAX_VALUE, range.getUpper());
        boolean autoScale = oldPreferences.getBoolean(AUTO_SCALE, axis.isAutoScale());
        
        Preferences newPreferences = getYAxisPreferences(newAxisName);
        newPreferences.putBoolean(AUTO_SCALE, autoScale);
        
        if(!autoScale) {
            newPreferences.putDouble(MIN_VALUE, minValue);
            newPreferences.putDouble(MAX_VALUE, maxValue);
        }
        try {
            newPreferences.flush();
        } catch (BackingStoreException e) {
            logger.error("Error setting up preferences", e);
        }
        try {
            // A removed node cannot be flushed; its parent persists the removal.
            Preferences parent = oldPreferences.parent();
            oldPreferences.removeNode();
            parent.flush();
        } catch (BackingStoreException e) {
            logger.error("Error remove preferences", e);
        }
    }
    
    public static void loadYAxisPreferences(Axis axis) {
        Preferences preferences = getYAxisPreferences(axis.getTitle());
        Range range = axis.getRange();
        // Keys absent from the node default to the axis's own range and flag, so loading for a
        // title that was never saved leaves the axis unchanged.
        double minValue = preferences.getDouble(MIN_VALUE, range.getLower());
        double maxValue = preferences.getDouble(MAX_VALUE, range.getUpper());
        boolean autoScale = preferences.getBoolean(AUTO_SCALE, axis.isAutoScale());
        
        if(!autoScale) {
            // The stored range is applied only for manual scaling; with auto scale on, the range
            // is left for the axis to compute.
            axis.setRange(minValue, maxValue);
        }
        axis.setAutoScale(autoScale);
    }
}
