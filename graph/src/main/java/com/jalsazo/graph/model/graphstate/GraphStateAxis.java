package com.jalsazo.graph.model.graphstate;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This uses the same root element name "axis" as GraphStateXAxis. This type holds only the range
 * and format flags, with no cursors or thresholds.
 */
@XmlRootElement(name = "axis")
@XmlType(propOrder = { "name", "lowerRange", "upperRange", "autoFormat", "logScale" })
public class GraphStateAxis {
    private String name;
    // The range bounds are stored exactly as given. Nothing here checks that lowerRange is below
    // upperRange or that a log scale has a positive range.
    private double lowerRange;
    private double upperRange;
    private boolean autoFormat;
    private boolean logScale;

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the lowerRange
     */
    public double getLowerRange() {
        return lowerRange;
    }

    /**
     * @param lowerRange
     *            the lowerRange to set
     */
    public void setLowerRange(double lowerRange) {
        this.lowerRange = lowerRange;
    }

    /**
     * @return the upperRange
     */
    public double getUpperRange() {
        return upperRange;
    }

    /**
     * @param upperRange
     *            the upperRange to set
     */
    public void setUpperRange(double upperRange) {
        this.upperRange = upperRange;
    }

    /**
     * @return the autoFormat
     */
    public boolean isAutoFormat() {
        return autoFormat;
    }

    /**
     * @param autoFormat
     *            the autoFormat to set
     */
    public void setAutoFormat(boolean autoFormat) {
        this.autoFormat = autoFormat;
    }

    /**
     * @return the logScale
     */
    public boolean isLogScale() {
        return logScale;
    }

    /**
     * @param logScale
     *            the logScale to set
     */
    public void setLogScale(boolean logScale) {
        this.logScale = logScale;
    }

}
