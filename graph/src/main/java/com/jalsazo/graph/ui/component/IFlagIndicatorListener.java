/*
 * Callbacks for adding, removing and clearing flag indicators.
 */
package com.jalsazo.graph.ui.component;

public interface IFlagIndicatorListener {
    void addFlagIndicator(FlagIndicator flagIndicator);
    void removeFlagIndicator(FlagIndicator flagIndicator);
    void clearFlagIndicator();
}
