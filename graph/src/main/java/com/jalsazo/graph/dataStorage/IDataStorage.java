/*
 * Contract for looking up data lines by id and reading their samples between timestamps, with an
 * open-ended variant.
 */
package com.jalsazo.graph.dataStorage;

import java.util.Collection;

import org.csstudio.swt.xygraph.dataprovider.ISample;

public interface IDataStorage {
	public IStorageDataLine getStorageDataLine(Object id);
	public Collection<ISample> getDatalineSegment(Object id,Long startTimestamp);
	public Collection<ISample> getDatalineSegment(Object id,Long startTimestamp,Long stopTimestamp);
}
