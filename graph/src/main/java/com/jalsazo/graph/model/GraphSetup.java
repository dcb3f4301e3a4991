package com.jalsazo.graph.model;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for the Graph-Setup root element, holding traces, axes and the
 * axis order.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "trace", "axis", "axisOrder" })
@XmlRootElement(name = "Graph-Setup")
public class GraphSetup {

	// With field access JAXB reads and writes these fields directly, so getters and setters play
	// no part in binding. propOrder fixes the output order as Trace, Axis, then Axis-Order.
	@XmlElement(name = "Trace")
	protected List<GraphSetup.Trace> trace;
	@XmlElement(name = "Axis")
	protected List<GraphSetup.Axis> axis;
	// required only marks the element mandatory in a generated schema. Without schema validation a
	// missing Axis-Order leaves this null, and getAxisOrder has no fallback.
	@XmlElement(name = "Axis-Order", required = true)
	protected GraphSetup.AxisOrder axisOrder;

	/**
	 * Gets the value of the trace property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the trace property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getTrace().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link GraphSetup.Trace }
	 * 
	 * 
	 */
	public List<GraphSetup.Trace> getTrace() {
		// The list is created on first access, so this getter never returns null, even when the
		// XML had no Trace element.
		if (trace == null) {
			trace = new ArrayList<GraphSetup.Trace>();
		}
		return this.trace;
	}

	/**
	 * Gets the value of the axis property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the axis property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAxis().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link GraphSetup.Axis }
	 * 
	 * 
	 */
	public List<GraphSetup.Axis> getAxis() {
		if (axis == null) {
			axis = new ArrayList<GraphSetup.Axis>();
		}
		return this.axis;
	}

	/**
	 * Gets the value of the axisOrder property.
	 * 
	 * @return possible object is {@link GraphSetup.AxisOrder }
	 * 
	 */
	public GraphSetup.AxisOrder getAxisOrder() {
		return axisOrder;
	}

	/**
	 * Sets the value of the axisOrder property.
	 * 
	 * @param value
	 *            allowed object is {@link GraphSetup.AxisOrder }
	 * 
	 */
	public void setAxisOrder(GraphSetup.AxisOrder value) {
		this.axisOrder = value;
	}

	/**
	 * <p>
	 * Java class for an axis entry of the graph setup.
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "logEnable", "axisFormat" })
	public static class Axis {

		// The two child elements come first in propOrder. The remaining fields are attributes on
		// the Axis element.
		@XmlElement(name = "log-enable")
		protected boolean logEnable;
		@XmlElement(name = "axis-format", required = true)
		protected String axisFormat;
		// Attribute names are case sensitive: "Id" starts with a capital, while "axis-autoscale"
		// and the rest are lower case.
		@XmlAttribute(name = "Id")
		protected String id;
		// These fields are primitives, so a missing attribute leaves false or 0.0 and cannot be
		// told apart from an explicit value.
		@XmlAttribute(name = "axis-autoscale")
		protected boolean axisAutoscale;
		// Nothing checks that the minimum lies below the maximum.
		@XmlAttribute(name = "axis-minimum")
		protected double axisMinimum;
		@XmlAttribute(name = "axis-maximum")
		protected double axisMaximum;

		/**
		 * Gets the value of the logEnable property.
		 * 
		 */
		public boolean isLogEnable() {
			return logEnable;
		}

		/**
		 * Sets the value of the logEnable property.
		 * 
		 */
		public void setLogEnable(boolean value) {
			this.logEnable = value;
		}

		/**
		 * Gets the value of the axisFormat property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getAxisFormat() {
			return axisFormat;
		}

		/**
		 * Sets the value of the axisFormat property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setAxisFormat(String value) {
			this.axisFormat = value;
		}

		/**
		 * Gets the value of the id property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getId() {
			return id;
		}

		/**
		 * Sets the value of the id property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setId(String value) {
			this.id = value;
		}

		/**
		 * Gets the value of the axisAutoscale property.
		 * 
		 */
		public boolean isAxisAutoscale() {
			return axisAutoscale;
		}

		/**
		 * Sets the value of the axisAutoscale property.
		 * 
		 */
		public void setAxisAutoscale(boolean value) {
			this.axisAutoscale = value;
		}

		/**
		 * Gets the value of the axisMinimum property.
		 * 
		 */
		public double getAxisMinimum() {
			return axisMinimum;
		}

		/**
		 * Sets the value of the axisMinimum property.
		 * 
		 */
		public void setAxisMinimum(double value) {
			this.axisMinimum = value;
		}

		/**
		 * Gets the value of the axisMaximum property.
		 * 
		 */
		public double getAxisMaximum() {
			return axisMaximum;
		}

		/**
		 * Sets the value of the axisMaximum property.
		 * 
		 */
		public void setAxisMaximum(double value) {
			this.axisMaximum = value;
		}

	}

	/**
	 * <p>
	 * Java class for the axis order of the graph setup.
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "item" })
	public static class AxisOrder {

		// This field has no XmlElement annotation, so each entry is written as an element named
		// "item".
		protected List<String> item;

		/**
		 * Gets the value of the item property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a snapshot.
		 * Therefore any modification you make to the returned list will be present
		 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
		 * for the item property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getItem().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list {@link String }
		 * 
		 * 
		 */
		public List<String> getItem() {
			if (item == null) {
				item = new ArrayList<String>();
			}
			return this.item;
		}

	}

	/**
	 * <p>
	 * Java class for a trace entry of the graph setup.
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "traceColor", "tracePointStyle", "traceType", "traceLineWidth" })
	public static class Trace {

		// Color, point style, type and line width are child elements in this order, and Id is an
		// attribute.
		@XmlElement(name = "Trace-Color", required = true)
		protected GraphSetup.Trace.TraceColor traceColor;
		@XmlElement(name = "Trace-PointStyle", required = true)
		protected String tracePointStyle;
		@XmlElement(name = "Trace-Type", required = true)
		protected String traceType;
		// BigInteger maps to an unbounded XML integer, and nothing here limits its size or sign.
		@XmlElement(name = "Trace-LineWidth", required = true)
		protected BigInteger traceLineWidth;
		@XmlAttribute(name = "Id")
		protected String id;

		/**
		 * Gets the value of the traceColor property.
		 * 
		 * @return possible object is
		 *         {@link GraphSetup.Trace.TraceColor }
		 * 
		 */
		public GraphSetup.Trace.TraceColor getTraceColor() {
			return traceColor;
		}

		/**
		 * Sets the value of the traceColor property.
		 * 
		 * @param value
		 *            allowed object is
		 *            {@link GraphSetup.Trace.TraceColor }
		 * 
		 */
		public void setTraceColor(GraphSetup.Trace.TraceColor value) {
			this.traceColor = value;
		}

		/**
		 * Gets the value of the tracePointStyle property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getTracePointStyle() {
			return tracePointStyle;
		}

		/**
		 * Sets the value of the tracePointStyle property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setTracePointStyle(String value) {
			this.tracePointStyle = value;
		}

		/**
		 * Gets the value of the traceType property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getTraceType() {
			return traceType;
		}

		/**
		 * Sets the value of the traceType property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setTraceType(String value) {
			this.traceType = value;
		}

		/**
		 * Gets the value of the traceLineWidth property.
		 * 
		 * @return possible object is {@link BigInteger }
		 * 
		 */
		public BigInteger getTraceLineWidth() {
			return traceLineWidth;
		}

		/**
		 * Sets the value of the traceLineWidth property.
		 * 
		 * @param value
		 *            allowed object is {@link BigInteger }
		 * 
		 */
		public void setTraceLineWidth(BigInteger value) {
			this.traceLineWidth = value;
		}

		/**
		 * Gets the value of the id property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getId() {
			return id;
		}

		/**
		 * Sets the value of the id property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setId(String value) {
			this.id = value;
		}

		/**
		 * <p>
		 * Java class for the RGB color of a trace.
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "red", "green", "blue" })
		public static class TraceColor {

			// Channel values are stored as given. Nothing clamps them to 0..255, and a missing
			// element leaves 0.
			@XmlElement(name = "Red")
			protected int red;
			@XmlElement(name = "Green")
			protected int green;
			@XmlElement(name = "Blue")
			protected int blue;

			/**
			 * Gets the value of the red property.
			 * 
			 */
			public int getRed() {
				return red;
			}

			/**
			 * Sets the value of the red property.
			 * 
			 */
			public void setRed(int value) {
				this.red = value;
			}

			/**
			 * Gets the value of the green property.
			 * 
			 */
			public int getGreen() {
				return green;
			}

			/**
			 * Sets the value of the green property.
			 * 
			 */
			public void setGreen(int value) {
				this.green = value;
			}

			/**
			 * Gets the value of the blue property.
			 * 
			 */
			public int getBlue() {
				return blue;
			}

			/**
			 * Sets the value of the blue property.
			 * 
			 */
			public void setBlue(int value) {
				this.blue = value;
			}

		}

	}

}
