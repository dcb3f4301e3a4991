/*
 * Draws a vertical cursor line for one data line, spanning its parent's client area at the x
 * position the cursor time maps to on the line's x axis. The figure adds itself to the parent and
 * sizes itself to the parent's client area, both on construction and at each paint. For
 * date-enabled x axes the time is recomputed on every paint; otherwise it is whatever
 * setCursorTiming last stored. Data changes only trigger revalidate.
 */
package com.jalsazo.graph.ui.component;

import com.jalsazo.graph.clientspecific.extn.AxisExtnClient1;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.dataProvider.SequencialBufferDataProvider;
import com.jalsazo.graph.graphDataLine.DataLine;
import com.jalsazo.graph.graphDataLine.IDataLine;

import java.util.LinkedList;

import org.csstudio.swt.xygraph.dataprovider.IDataProvider;
import org.csstudio.swt.xygraph.dataprovider.IDataProviderListener;
import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.figures.Axis;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;

public class DatalineVerticalLine extends Figure implements IDataProviderListener {

    private DataLine dataLine ;
    private SequencialBufferDataProvider graphDataProvider ;
    private long cursorTiming = 0 ;

    public DatalineVerticalLine(DataLine dataLine, Figure parent){
        this.dataLine = dataLine ;
        this.graphDataProvider = dataLine.getGraphDataProvider() ;
        // Index 0 makes it the first child, so draw2d paints it before its siblings, and therefore
        // beneath them.
        parent.add(this, 0);
        setBounds(parent.getClientArea());
    }

    public IDataLine getDataLine(){
        return dataLine ;
    }

    public SequencialBufferDataProvider getGraphDataProvider(){
        return graphDataProvider ;
    }


    @Override
    public void paintClientArea(Graphics graphics) {

        boolean pushed = false;
        try{
            super.paintClientArea(graphics);
            LinkedList<ISample> traceData = graphDataProvider.getTraceData();
        // With no samples nothing is drawn and no graphics state is pushed.
        if (traceData.size() <= 0) return;
        graphics.pushState();
        pushed = true;
        setBounds(getParent().getClientArea());
        if(dataLine.getxAxis().isDateEnabled()){
            // Example: with a static max value of 0 and a last sample at x = 1500.7, the cursor
            // lands at 1500, because the cast truncates.
            if(DataLine.getMaxValue() <= 0) {
                ISample last = traceData.getLast();
                cursorTiming = (long) last.getXValue();
            } else {
                cursorTiming = (long) DataLine.getMaxValue();
            }
        }
        Axis xAxis = dataLine.getxAxis();
        Axis yAxis = dataLine.getyAxis();
        // The line is drawn only when the y axis is attached to a figure, and not for a LIVE line
        // whose y axis sits on the secondary side. Each branch pops the state pushed above.
        if(yAxis.getParent() != null) {
            // do not show the line if the dataline state is LIVE and the axis is not on the primary side.
            if(!(!yAxis.isOnPrimarySide() && dataLine.getDataLineState() == DataLineState.LIVE)) {
                int x = xAxis.getValuePosition(cursorTiming, false);
                double y1 = yAxis.getRange().getLower();
                double y2 = yAxis.getRange().getUpper() ;
                int y1Val = yAxis.getValuePosition(y1, false);
                int y2Val = yAxis.getValuePosition(y2, false);
                if(yAxis instanceof AxisExtnClient1) {
                    y1Val += ((AxisExtnClient1)yAxis).getDiffrence() ;
                    y2Val -= ((AxisExtnClient1)yAxis).getDiffrence() ;
                }

                // The line spans this figure's full height rather than the y axis range.
                graphics.drawLine(x , getBounds().y, x, getBounds().y + getBounds().height);
              
                graphics.popState();
            } else {
                graphics.popState();
            }
        } else {
            graphics.popState();
        }
        } catch(Exception e) {
            e.printStackTrace();
            // The state is restored and popped only if the push happened before the failure.
            if (pushed) {
                graphics.restoreState();
                graphics.popState();
            }
        }
    }

    @Override
    public void dataChanged(IDataProvider dataProvider) {
        revalidate();
    }

    @Override
    public void setVisible(boolean visible){
        super.setVisible(visible);
    }

    public void cursorDataChanged(){
         revalidate();
    }

    public void setCursorTiming(long cursorTiming) {
        this.cursorTiming = cursorTiming;
    }

    public long getCursorTiming() {
        return this.cursorTiming;
    }
}
