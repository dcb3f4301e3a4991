// Part of a stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves.
package org.csstudio.swt.xygraph.dataprovider;

import org.csstudio.swt.xygraph.linearscale.Range;

/** The samples a trace draws, with their data ranges. */
public interface IDataProvider {

	int getSize();

	ISample getSample(int index);

	/** The x extent of the data, or null when there is none. */
	Range getXDataMinMax();

	/** The y extent of the data, or null when there is none. */
	Range getYDataMinMax();

	void addDataProviderListener(IDataProviderListener listener);

	boolean removeDataProviderListener(IDataProviderListener listener);
}
