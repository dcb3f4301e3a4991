package com.jalsazo.graph.model.graphstate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The propOrder fixes the order of child elements in the written XML. Every name listed must match
 * a bean property, or the JAXB context cannot be built.
 */
@XmlRootElement(name = "annotation")
@XmlType(propOrder = { "name", "xPosition", "yPosition", "color", "font" })
public class GraphStateAnnotation {
    private String name;
    // These are primitive doubles, so a position missing from the XML reads back as 0.0, never
    // null.
    private double xPosition;
    private double yPosition;
    // Color and font carry no @XmlElement, so they are mapped under their default property names.
    private GraphStateColor color;
    private GraphStateFont font;

    /**
     * @return the name
     */
    @XmlElement(name = "name", required = false)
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
     * @return the xPosition
     */
    @XmlElement(name = "xPosition", required = false)
    public double getxPosition() {
        return xPosition;
    }

    /**
     * @param xPosition
     *            the xPosition to set
     */
    public void setxPosition(double xPosition) {
        this.xPosition = xPosition;
    }

    /**
     * @return the yPosition
     */
    @XmlElement(name = "yPosition", required = false)
    public double getyPosition() {
        return yPosition;
    }

    /**
     * @param yPosition
     *            the yPosition to set
     */
    public void setyPosition(double yPosition) {
        this.yPosition = yPosition;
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
     * @return the font
     */
    public GraphStateFont getFont() {
        return font;
    }

    /**
     * @param font
     *            the font to set
     */
    public void setFont(GraphStateFont font) {
        this.font = font;
    }

}
