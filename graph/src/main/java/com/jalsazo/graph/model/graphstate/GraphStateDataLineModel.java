package com.jalsazo.graph.model.graphstate;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.csstudio.swt.xygraph.figures.Trace;

/**
 * The propOrder lists all ten properties. A new getter/setter pair has to be added here as well,
 * or building the JAXB context fails.
 */
@XmlRootElement(name = "dataLineModel")
@XmlType(propOrder = { "dataLineId", "xAxisTitle", "yAxisTitle", "color", "lineWidth", "pointStyle", "traceType",
        "visible", "boundaryLineContains", "markers" })
public class GraphStateDataLineModel {
    // This is the data line's key string. It is not validated or checked for duplicates here.
    private String dataLineId;

    // state
    private String xAxisTitle;
    private String yAxisTitle;
    private GraphStateColor color;

    // LineDataModel Properties
    private int lineWidth;
    // Both fields are enums from the xygraph library. JAXB writes them by constant name, so
    // renaming a constant there stops older saved state from reading back.
    private Trace.PointStyle pointStyle;
    private Trace.TraceType traceType;
    // A missing element reads back as false for both flags.
    private boolean visible;
    private boolean boundaryLineContains;

    // This may be null when never set. The getter returns this list itself, so callers share and
    // can change it.
    private List<GraphStateMarkerAnnotation> markers;

    /**
     * @return the dataLineId
     */
    public String getDataLineId() {
        return dataLineId;
    }

    /**
     * @param dataLineId
     *            the dataLineId to set
     */
    public void setDataLineId(String dataLineId) {
        this.dataLineId = dataLineId;
    }

    /**
     * @return the xAxisTitle
     */
    public String getxAxisTitle() {
        return xAxisTitle;
    }

    /**
     * @param xAxisTitle
     *            the xAxisTitle to set
     */
    public void setxAxisTitle(String xAxisTitle) {
        this.xAxisTitle = xAxisTitle;
    }

    /**
     * @return the yAxisTitle
     */
    public String getyAxisTitle() {
        return yAxisTitle;
    }

    /**
     * @param yAxisTitle
     *            the yAxisTitle to set
     */
    public void setyAxisTitle(String yAxisTitle) {
        this.yAxisTitle = yAxisTitle;
    }

    /**
     * @return the lineWidth
     */
    public int getLineWidth() {
        return lineWidth;
    }

    /**
     * @param lineWidth
     *            the lineWidth to set
     */
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * @return the pointStyle
     */
    public Trace.PointStyle getPointStyle() {
        return pointStyle;
    }

    /**
     * @param pointStyle
     *            the pointStyle to set
     */
    public void setPointStyle(Trace.PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    /**
     * @return the traceType
     */
    public Trace.TraceType getTraceType() {
        return traceType;
    }

    /**
     * @param traceType
     *            the traceType to set
     */
    public void setTraceType(Trace.TraceType traceType) {
        this.traceType = traceType;
    }

    /**
     * @return the color
     */
    public GraphStateColor getColor() {
        return color;
    }

    /**
     * @param color
     *            the color to set
     */
    public void setColor(GraphStateColor color) {
        this.color = color;
    }

    /**
     * @return the visible
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * @param visible
     *            the visible to set
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * @return the boundaryLineContains
     */
    public boolean isBoundaryLineContains() {
        return boundaryLineContains;
    }

    /**
     * @param boundaryLineContains
     *            the boundaryLineContains to set
     */
    public void setBoundaryLineContains(boolean boundaryLineContains) {
        this.boundaryLineContains = boundaryLineContains;
    }

    /**
     * @return the markers
     */
    public List<GraphStateMarkerAnnotation> getMarkers() {
        return markers;
    }

    /**
     * @param markers
     *            the markers to set
     */
    public void setMarkers(List<GraphStateMarkerAnnotation> markers) {
        this.markers = markers;
    }

}
