/*
 * JAXB bean that holds one colour as three ints. It is written as a color element with red, green
 * and blue children in that order. JAXB reads and writes it through the implicit no-argument
 * constructor and the getter and setter pairs.
 */
package com.jalsazo.graph.model.graphstate;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * RGB of a saved colour. The components are stored as given; nothing checks the 0..255 range.
 */
@XmlRootElement(name = "color")
@XmlType(propOrder = { "red", "green", "blue" })
public class GraphStateColor {
    // The int defaults mean a component missing from the XML reads back as 0.
    private int red;
    private int green;
    private int blue;

    /**
     * @return the red
     */
    public int getRed() {
        return red;
    }

    /**
     * @param red
     *            the red to set
     */
    public void setRed(int red) {
        this.red = red;
    }

    /**
     * @return the green
     */
    public int getGreen() {
        return green;
    }

    /**
     * @param green
     *            the green to set
     */
    public void setGreen(int green) {
        this.green = green;
    }

    /**
     * @return the blue
     */
    public int getBlue() {
        return blue;
    }

    /**
     * @param blue
     *            the blue to set
     */
    public void setBlue(int blue) {
        this.blue = blue;
    }

}
