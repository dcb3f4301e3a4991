/*
 * JAXB bean for a saved font, written as a font element with name, heigth and style children in
 * that order. JAXB builds it through the implicit no-argument constructor and fills it through the
 * public getter and setter pairs.
 */
package com.jalsazo.graph.model.graphstate;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A saved font: name, height and style of its first FontData. The property is spelled "heigth",
 * so the XML element is named that way too.
 */
@XmlRootElement(name = "font")
@XmlType(propOrder = { "name", "heigth", "style" })
public class GraphStateFont {
    // Null until set, so a font element without a name child reads back with null here.
    private String name;
    // height in points
    private int heigth;
    // SWT style bits (SWT.NORMAL, SWT.BOLD, SWT.ITALIC)
    private int style;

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
     * @return the heigth
     */
    public int getHeigth() {
        return heigth;
    }

    /**
     * @param heigth
     *            the heigth to set
     */
    public void setHeigth(int heigth) {
        this.heigth = heigth;
    }

    /**
     * @return the style
     */
    public int getStyle() {
        return style;
    }

    /**
     * @param style
     *            the style to set
     */
    public void setStyle(int style) {
        // Stored as given, so combined bits such as SWT.BOLD | SWT.ITALIC are kept as one int.
        this.style = style;
    }

}
