/*
 * Defines the contract for one data line in the graph: its own data-provider role, plus access to
 * the trace, the X and Y axes, and the owning graph that draw it. It bundles sample buffers (a
 * live buffer and a pause buffer), listener registration, state getters and setters, axis titles
 * and format pattern, and trace styling such as color, line type, width and point style.
 * updateTrace receives an axis pair for the trace, and dispose takes part in the line's life
 * cycle.
 */
package com.jalsazo.graph.graphDataLine;

import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.constant.GraphActionState;
import com.jalsazo.graph.constant.GraphPropertyEnum;
import com.jalsazo.graph.dataProvider.IDataLineDataProvider;
import com.jalsazo.graph.dataProvider.SequencialBufferDataProvider;
import com.jalsazo.graph.extn.TraceExtn;
import com.jalsazo.graph.listener.IDataLineListener;
import com.jalsazo.graph.ui.component.DatalineVerticalLine;

import java.util.List;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.figures.Trace;
import org.eclipse.swt.graphics.Color;

public interface IDataLine extends IDataLineDataProvider {
    void setProperty(GraphPropertyEnum property, Object value);

    void setGraphActionState(GraphActionState graphActionState);

    GraphActionState getGraphActionState();

    void clearCache();

    void setGraphBufferDuration(int graphBufferDuration);

    SequencialBufferDataProvider getGraphDataProvider();

    /**
     * Sample buffer handed out as a List of ISample; getPauseSampleBuffer and setPauseSampleBuffer
     * handle a separate buffer.
     */
    List<ISample> getSampleBuffer();

    String getDataLineName();

    Axis getxAxis();

    Axis getyAxis();

    Trace getTrace();

    XYGraphExt getXyGraph();

    void doGraphLookAndFeel();

    void dispose();

    void addDataLineListener(IDataLineListener dataLineListener);

    void removeDataLineListener(IDataLineListener dataLineListener);

    DataLineState getDataLineState();

    Object getDataLineID();

    void setDataLineState(DataLineState dataLineState);

    void addSampleList(List<ISample> samples);

    void updateTrace(Axis xAxis, Axis yAxis);

    String getParentXAxisTitle();

    void setXAxisTitle(String xAxisTitle);

    String getParentYAxisTitle();

    void setYAxisTitle(String yAxisTitle);

    boolean isVisible();

    String getxAxisTitle();

    String getyAxisTitle();

    boolean isxAxisTime();

    String getFormatPattern();

    void setFormatPattern(String string);

    void updateXAxisRange();

    public int getLineWidth();

    /**
     * The line type uses the nested TraceLineType enum of TraceExtn, while the point style uses
     * the one from Trace.
     */
    public TraceExtn.TraceLineType getTraceLineType();

    public void setTraceLineType(TraceExtn.TraceLineType traceLineType);

    public void setLineWidth(int lineWidth);

    void setPointStyle(Trace.PointStyle pointStyle);

    void setPointSize(int pointSize);

    int getPointSize();

    Trace.PointStyle getPointStyle();

    void setTraceColor(Color chartColor);

    Color getTraceColor();

    DatalineVerticalLine getDatalineVerticalLine();

    List<ISample> getPauseSampleBuffer();

    void setPauseSampleBuffer(List<ISample> pauseSampleBuffer);

    /**
     * The argument is the data line duration given as a double.
     */
    void addnewTimeRange(double dataLineDuration);

    void setVerticalLineVisible(boolean visible);

    void setVisible(boolean visible);
}
