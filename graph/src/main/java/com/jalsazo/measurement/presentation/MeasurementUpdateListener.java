package com.jalsazo.measurement.presentation;

/**
 * Receives the values of the measurements it is subscribed to at an update manager. It is called
 * on the thread that delivers the value, so an implementation hands UI work over itself.
 */
public interface MeasurementUpdateListener {

	/**
	 * One new value of a measurement.
	 * 
	 * @param id
	 *            the measurement id the listener was subscribed with
	 * @param xValue
	 *            the x value, a time stamp in milliseconds for live measurements
	 * @param yValue
	 *            the measured value
	 */
	public void updateMeasurement(Object id, Number xValue, Number yValue);

}
