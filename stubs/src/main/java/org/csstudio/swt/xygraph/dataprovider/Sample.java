// Part of a stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves.
package org.csstudio.swt.xygraph.dataprovider;

/** Immutable sample; equality is identity. */
public class Sample implements ISample {

	private final double xValue, yValue;
	private final double yPlusError, yMinusError, xPlusError, xMinusError;

	/** A sample without errors and with the info "". */
	public Sample(double xValue, double yValue) {
		this(xValue, yValue, 0, 0, 0, 0);
	}

	/** Open order, chosen here: y errors first (plus, minus), then x errors (plus, minus). */
	public Sample(double xValue, double yValue, double yPlusError, double yMinusError, double xPlusError,
			double xMinusError) {
		this.xValue = xValue;
		this.yValue = yValue;
		this.yPlusError = yPlusError;
		this.yMinusError = yMinusError;
		this.xPlusError = xPlusError;
		this.xMinusError = xMinusError;
	}

	@Override
	public double getXValue() {
		return xValue;
	}

	@Override
	public double getYValue() {
		return yValue;
	}

	@Override
	public double getXPlusError() {
		return xPlusError;
	}

	@Override
	public double getXMinusError() {
		return xMinusError;
	}

	@Override
	public double getYPlusError() {
		return yPlusError;
	}

	@Override
	public double getYMinusError() {
		return yMinusError;
	}

	@Override
	public String getInfo() {
		return "";
	}

	@Override
	public String toString() {
		return "(" + xValue + ", " + yValue + ")";
	}
}
