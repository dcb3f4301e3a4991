/*
 * One stored data line that returns its samples within a timestamp range.
 */
package com.jalsazo.graph.dataStorage;

import java.util.Collection;

import org.csstudio.swt.xygraph.dataprovider.ISample;

public interface IStorageDataLine {
	Collection<ISample> getSegment(long startTimestamp,long stopTimestamp);
}
