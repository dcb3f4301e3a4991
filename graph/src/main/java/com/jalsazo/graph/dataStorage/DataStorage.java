/*
 * Keeps one data line per id in a hash map. The first request for an id creates and stores a
 * StorageDataLine, which registers itself with the update manager. Segment queries go through
 * getStorageDataLine, so querying an unknown id also creates its line.
 */
package com.jalsazo.graph.dataStorage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.csstudio.swt.xygraph.dataprovider.ISample;

public class DataStorage implements IDataStorage{

	private Map<Object,IStorageDataLine> dataLineMap=new HashMap<Object,IStorageDataLine>();
	
	@Override
	public IStorageDataLine getStorageDataLine(Object id) {
		IStorageDataLine dataLine=null;
		if(id==null){
			throw new IllegalArgumentException("ID cannot be NULL");
		}else if(dataLineMap.containsKey(id)){
			dataLine=dataLineMap.get(id);
		}else{
			dataLine=new StorageDataLine(id);
			dataLineMap.put(id, dataLine);
		}
		return dataLine;
	}
	
	@Override
	public Collection<ISample> getDatalineSegment(Object id,Long startTimestamp) {
		// A stop timestamp of -1 means an open end, which StorageDataLine.getSegment treats as no
		// upper limit.
		return getDatalineSegment(id, startTimestamp, -1l);
	}

	@Override
	public Collection<ISample> getDatalineSegment(Object id, Long startTimestamp, Long stopTimestamp) {
		return getStorageDataLine(id).getSegment(startTimestamp, stopTimestamp);
	}

}
