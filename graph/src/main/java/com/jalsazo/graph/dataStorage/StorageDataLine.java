package com.jalsazo.graph.dataStorage;

import com.jalsazo.graph.dataStorage.storageUnits.RAMStorageUnit;
import com.jalsazo.measurement.presentation.MeasurementUpdateListener;
import com.jalsazo.measurement.presentation.manager.UpdateManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.csstudio.swt.xygraph.dataprovider.ISample;

public class StorageDataLine implements IStorageDataLine,MeasurementUpdateListener{

	private UpdateManager		updateManager	= UpdateManager.getUpdateManager(false);
	private Object id;
	RAMStorageUnit storageUnit;
	
	public StorageDataLine(Object elementId){
		id=elementId;
		// The line registers itself for updates as soon as it is constructed.
		updateManager.addMeasurement(id, this);
		storageUnit=new RAMStorageUnit();
	}
	
	
	/**
	 * The stored samples whose timestamps lie between the two timestamps, both included, in the
	 * order they were stored. A negative stop timestamp (-1 from getDatalineSegment(id, start))
	 * means no end.
	 */
	@Override
	public Collection<ISample> getSegment(long startTimestamp, long stopTimestamp) {
		List<ISample> segment = new ArrayList<ISample>();
		for (ISample sample : storageUnit.getAllSamples()) {
			if (sample.getXValue() >= startTimestamp && (stopTimestamp < 0 || sample.getXValue() <= stopTimestamp)) {
				segment.add(sample);
			}
		}
		return segment;
	}

	public void updateMeasurement(Object id, Number xValue, Number yValue) {
		// Reference comparison, so an equal but distinct id object is ignored.
		if(id==this.id){
			// xValue must be a Long timestamp; any other Number type throws ClassCastException.
			Long timestamp=(Long) xValue;
			storageUnit.addSample(timestamp, yValue);
		}	
	}

}
