package com.jalsazo.measurement.presentation.manager;

import com.jalsazo.measurement.presentation.MeasurementUpdateListener;

/**
 * Subscribes listeners to measurement ids. Every value delivered for an id is handed to each
 * listener subscribed to that id.
 */
public interface IUpdateManager {

	/**
	 * Subscribes the listener to the measurement. Subscribing the same listener twice to one id
	 * has no further effect.
	 * 
	 * @param id
	 * @param listener
	 */
	public void addMeasurement(Object id, MeasurementUpdateListener listener);

	/**
	 * Unsubscribes the listener from the measurement. A delivery already running may still reach
	 * the listener.
	 * 
	 * @param id
	 * @param listener
	 */
	public void removeMeasurement(Object id, MeasurementUpdateListener listener);

	/**
	 * Unsubscribes the listener from the measurement. With waitForRunningThread the call returns
	 * only after the deliveries running at that moment are done, so the listener receives no
	 * value afterwards.
	 * 
	 * @param id
	 * @param listener
	 * @param waitForRunningThread
	 */
	public void removeMeasurement(Object id, MeasurementUpdateListener listener,
			boolean waitForRunningThread);

	/**
	 * @return the ids that have at least one subscribed listener
	 */
	public Object[] getMeasurementIDs();

}
