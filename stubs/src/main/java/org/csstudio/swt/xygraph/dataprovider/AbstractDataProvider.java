// Part of a stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves.
package org.csstudio.swt.xygraph.dataprovider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.csstudio.swt.xygraph.linearscale.Range;

/** Base of a data provider: listener list and cached data ranges. */
public abstract class AbstractDataProvider implements IDataProvider {

	/** True when x is naturally ordered (an index or a time). */
	protected boolean chronological;
	/** Copy-on-write, so listeners may unregister while they are being notified. */
	protected List<IDataProviderListener> listeners = new CopyOnWriteArrayList<>();
	protected Range xDataMinMax;
	protected Range yDataMinMax;

	public AbstractDataProvider(boolean chronological) {
		this.chronological = chronological;
	}

	/** The data changed: invalidate the caches. */
	protected abstract void innerUpdate();

	/** The cached x range, computed from the samples when there is none yet. */
	@Override
	public Range getXDataMinMax() {
		if (xDataMinMax == null)
			xDataMinMax = range(true);
		return xDataMinMax;
	}

	@Override
	public Range getYDataMinMax() {
		if (yDataMinMax == null)
			yDataMinMax = range(false);
		return yDataMinMax;
	}

	private Range range(boolean x) {
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < getSize(); i++) {
			ISample s = getSample(i);
			double v = x ? s.getXValue() : s.getYValue();
			double lo = v - (x ? s.getXMinusError() : s.getYMinusError());
			double hi = v + (x ? s.getXPlusError() : s.getYPlusError());
			if (!Double.isNaN(lo))
				min = Math.min(min, lo);
			if (!Double.isNaN(hi))
				max = Math.max(max, hi);
		}
		return min <= max ? new Range(min, max) : null;
	}

	@Override
	public void addDataProviderListener(IDataProviderListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	@Override
	public boolean removeDataProviderListener(IDataProviderListener listener) {
		return listeners.remove(listener);
	}

	public void setChronological(boolean chronological) {
		this.chronological = chronological;
	}
}
