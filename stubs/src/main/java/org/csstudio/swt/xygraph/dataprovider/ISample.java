// Part of a stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves.
package org.csstudio.swt.xygraph.dataprovider;

/** One data point with its error extents and an info text. */
public interface ISample {

	double getXValue();

	double getYValue();

	double getXPlusError();

	double getXMinusError();

	double getYPlusError();

	double getYMinusError();

	/** Never null; "" when there is no info. */
	String getInfo();
}
