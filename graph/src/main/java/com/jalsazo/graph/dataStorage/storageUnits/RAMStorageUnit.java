/*
 * Keeps samples in memory, in a linked list in insertion order, and tracks the first nonzero
 * timestamp and the largest timestamp added.
 */
package com.jalsazo.graph.dataStorage.storageUnits;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.dataprovider.Sample;

public class RAMStorageUnit implements IStorageUnit{
	private final int MAX_SAMPLE_COUNT=20000;
	private long startTimestamp;
	private long stopTimestamp;
	
	private List<ISample> sampleList=new LinkedList<ISample>();

	@Override
	public long getStartTimestamp() {
		return startTimestamp;
	}

	@Override
	public long getStopTimestamp() {
		return stopTimestamp;
	}

	@Override
	public void keepInRam(boolean inUse) {
		
	}

	@Override
	public void addSample(long timestamp, Number value) {
		// A start timestamp of 0 marks "unset", so the first nonzero timestamp becomes the start.
		if(startTimestamp==0){
			startTimestamp=timestamp;
		}
		
		// Keeps the largest timestamp, so samples that arrive out of order never lower the stop
		// value.
		if(timestamp>stopTimestamp){
			stopTimestamp=timestamp;
		}
		
		// The value must be a Double; any other Number subtype throws ClassCastException.
		sampleList.add(new Sample(timestamp, (Double)value));
	}

	@Override
	public int getSampleCount() {
		return sampleList.size();
	}

	@Override
	public Collection<ISample> getAllSamples() {
		// Returns the live list, not a copy, so callers see later additions.
		return sampleList;
	}

	@Override
	public int getMaxSampleCount() {
		return MAX_SAMPLE_COUNT;
	}
}
