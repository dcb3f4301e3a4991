package com.jalsazo.graph.ui.component;

import org.csstudio.swt.xygraph.figures.Trace;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.RectangleFigure;

/**
 * Box filled with the trace color, showing the trace name as tooltip
 *
 */
public class AxisLegend  extends RectangleFigure {

    Trace trace;
    
    public AxisLegend(Trace trace){
        this.trace=trace;
      setToolTip(new AxisToolTipFigure(this.trace));
    }
    
    
    
    /**
     * The trace color is set after the fill, so a color change appears from the next paint on.
     * setBackgroundColor also requests that repaint.
     */
    @Override
    protected void fillShape(Graphics graphics) {
        super.fillShape(graphics);
        setBackgroundColor(trace.getTraceColor());
    }



    public Trace getTrace() {
        return trace;
    }
    
    
}
