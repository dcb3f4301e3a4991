/*
 * Tooltip label that shows a trace's name in 10-point Arial, with a one-pixel black border on an
 * opaque white background.
 */
package com.jalsazo.graph.ui.component;

import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.util.XYGraphMediaFactory;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;

public class AxisToolTipFigure extends Label {

    Trace trace;
    public static final FontData FONT_ARIAL = new FontData(
            "Arial", 10, SWT.NORMAL);//$NON-NLS-1$
    public static final FontData FONT_TAHOMA = new FontData(
            "Tahoma", 14, SWT.NORMAL);//$NON-NLS-1$
    
    public AxisToolTipFigure(Trace trace) {
        this.trace = trace;
        // The text is read only once here, so a later change to the trace's name is not shown.
        setText(trace.getName());
        setBorder(new LineBorder(ColorConstants.black, 1));
        setOpaque(true);
        setFont(XYGraphMediaFactory.getInstance().getFont(FONT_ARIAL));
        setBackgroundColor(ColorConstants.white);
        
    }
}
