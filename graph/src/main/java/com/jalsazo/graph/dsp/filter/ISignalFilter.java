/*
 * Filter applied one sample at a time or over a whole array, with resettable state.
 */
package com.jalsazo.graph.dsp.filter;

import org.csstudio.swt.xygraph.dataprovider.ISample;

public interface ISignalFilter {
	public ISample next(ISample sample);
	public ISample[] applay(ISample[] signal);
	public void reset();

}
