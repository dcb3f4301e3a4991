package com.jalsazo.graph.model.graphstate;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This shares the root name "axis" with GraphStateAxis. Its propOrder repeats that type's five
 * properties and adds the two annotation lists at the end.
 */
@XmlRootElement(name = "axis")
@XmlType(propOrder = { "name", "lowerRange", "upperRange", "autoFormat", "logScale", "cursors", "thresholds" })
public class GraphStateXAxis {
    private String name;
    private double lowerRange;
    private double upperRange;
    private boolean autoFormat;
    private boolean logScale;
    // Cursors and thresholds both use GraphStateAnnotation. Each entry holds its own xPosition and
    // yPosition, name, color and font.
    private List<GraphStateAnnotation> cursors;
    // Both lists may be null when never set. The getters return the stored lists, not copies.
    private List<GraphStateAnnotation> thresholds;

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

    /**
     * @return the cursors
     */
    public List<GraphStateAnnotation> getCursors() {
        return cursors;
    }

    /**
     * @param cursors
     *            the cursors to set
     */
    public void setCursors(List<GraphStateAnnotation> cursors) {
        this.cursors = cursors;
    }

    /**
     * @return the thresholds
     */
    public List<GraphStateAnnotation> getThresholds() {
        return thresholds;
    }

    /**
     * @param thresholds
     *            the thresholds to set
     */
    public void setThresholds(List<GraphStateAnnotation> thresholds) {
        this.thresholds = thresholds;
    }

}
