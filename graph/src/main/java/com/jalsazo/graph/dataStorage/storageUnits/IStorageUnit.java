/*
 * Block of timestamped samples that reports its time span, sample count and capacity, and takes a
 * flag for keeping it in RAM.
 */
package com.jalsazo.graph.dataStorage.storageUnits;

import java.util.Collection;

import org.csstudio.swt.xygraph.dataprovider.ISample;

public interface IStorageUnit {
	
	void keepInRam(boolean inUse);
	long getStartTimestamp();
	long getStopTimestamp();
	Collection<ISample> getAllSamples();
	void addSample(long xValue,Number yValue);
	int getSampleCount();
	int getMaxSampleCount();
}
