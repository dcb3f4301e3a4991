package com.jalsazo.measurement.presentation;

/**
 * A presentation that consumes measurement values, e.g. the graph component. It is subscribed to an
 * update manager like any other listener.
 */
public interface AbsMeasurementUpdateConsumer extends MeasurementUpdateListener {

}
