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
     * The box is filled with the trace's current color, which the figure also keeps as its
     * background.
     */
    @Override
    protected void fillShape(Graphics graphics) {
        graphics.setBackgroundColor(trace.getTraceColor());
        super.fillShape(graphics);
        setBackgroundColor(trace.getTraceColor());
    }



    public Trace getTrace() {
        return trace;
    }
    
    
}
