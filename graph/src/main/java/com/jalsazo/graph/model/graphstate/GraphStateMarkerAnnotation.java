/*
 * JAXB bean for a saved marker. To the inherited annotation state it adds the x of the sample the
 * marker snaps to, the name of the owning trace, and the label offset. Every added element is
 * optional, so an element left out of the XML keeps the Java default: 0.0 for the numbers and null
 * for traceID.
 */
package com.jalsazo.graph.model.graphstate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A saved marker of a data line. Name, position, color and font come from GraphStateAnnotation and
 * are written first; the propOrder lists only the properties added here.
 */
@XmlRootElement(name = "markerAnnotation")
@XmlType(propOrder = { "snappedXValue", "traceID", "dx", "dy" })
public class GraphStateMarkerAnnotation extends GraphStateAnnotation {
    // x value of the sample the marker is snapped to; restoring snaps to the sample at this x
    private double snappedXValue;
    // name of the trace, which is the data line id
    private String traceID;
    // pixel offset of the label's arrow tail from the marker's pointer
    private double dx;
    // Vertical counterpart of dx, also in pixels.
    private double dy;

    /**
     * @return the snappedXValue
     */
    @XmlElement(name = "snappedXValue", required = false)
    public double getSnappedXValue() {
        // required = false lets the element be absent; when it is, the field keeps its default
        // instead of failing the read.
        return snappedXValue;
    }

    /**
     * @param snappedXValue
     *            the snappedXValue to set
     */
    public void setSnappedXValue(double snappedXValue) {
        this.snappedXValue = snappedXValue;
    }

    /**
     * @return the traceID
     */
    @XmlElement(name = "traceID", required = false)
    public String getTraceID() {
        return traceID;
    }

    /**
     * @param traceID
     *            the traceID to set
     */
    public void setTraceID(String traceID) {
        this.traceID = traceID;
    }

    /**
     * @return the dx
     */
    @XmlElement(name = "dx", required = false)
    public double getDx() {
        return dx;
    }

    /**
     * @param dx
     *            the dx to set
     */
    public void setDx(double dx) {
        // Kept as a double, so a fractional pixel offset written to the XML reads back unchanged.
        this.dx = dx;
    }

    /**
     * @return the dy
     */
    @XmlElement(name = "dy", required = false)
    public double getDy() {
        return dy;
    }

    /**
     * @param dy
     *            the dy to set
     */
    public void setDy(double dy) {
        this.dy = dy;
    }

}
