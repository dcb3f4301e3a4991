// Part of a stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves.
package org.csstudio.swt.xygraph.dataprovider;

/** Told when a data provider's samples have changed. */
public interface IDataProviderListener {

	void dataChanged(IDataProvider dataProvider);
}
