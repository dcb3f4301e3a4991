/*
 * Routes each value delivered for a measurement id to the listeners subscribed to that id, and
 * lets a subscriber leave either at once or only after the deliveries running at that moment are
 * done. Subscriptions live in a concurrent map of copy-on-write lists, and each list is changed
 * inside compute calls so that adding and removing for one id never interleave. deliver walks a
 * list under the read lock, and a waiting removal takes the write lock once as a barrier.
 * getUpdateManager hands out either one lazily created shared instance or an independent new one.
 */
package com.jalsazo.measurement.presentation.manager;

import com.jalsazo.measurement.presentation.MeasurementUpdateListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the subscriptions per measurement id and hands each value the measurement source delivers
 * for an id to every listener subscribed to that id. Values arrive on the source's thread and are
 * passed on in that thread; the listeners do their own UI-thread hand-off.
 */
public class UpdateManager implements IUpdateManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(UpdateManager.class);

	// the manager shared by the graph and the data storage
	private static UpdateManager sharedUpdateManager;

	// Listener lists are copied on write, so a delivery walks a fixed snapshot while others
	// subscribe or unsubscribe. An id whose last listener is removed is dropped from the map.
	private final Map<Object, CopyOnWriteArrayList<MeasurementUpdateListener>> listenerMap = new ConcurrentHashMap<Object, CopyOnWriteArrayList<MeasurementUpdateListener>>();

	// Deliveries hold the read lock, so any number run at once. A removal that waits for the
	// running deliveries takes the write lock once.
	private final ReentrantReadWriteLock deliveryLock = new ReentrantReadWriteLock();

	/**
	 * Instances come only from getUpdateManager.
	 */
	private UpdateManager() {
	}

	/**
	 * Get the update manager.
	 * 
	 * @param newInstance
	 *            true for a new manager of its own, false for the shared one
	 * @return
	 */
	public static synchronized UpdateManager getUpdateManager(boolean newInstance) {
		// A new manager is never stored, so a later call with false still returns or creates the
		// shared one.
		if (newInstance) {
			return new UpdateManager();
		}
		// The method is synchronized, so two first callers cannot create two shared managers.
		if (sharedUpdateManager == null) {
			sharedUpdateManager = new UpdateManager();
		}
		return sharedUpdateManager;
	}

	@Override
	public void addMeasurement(Object id, final MeasurementUpdateListener listener) {
		// compute is atomic per key, so a concurrent removal that drops an emptied list cannot
		// leave this listener in a list that is no longer in the map.
		listenerMap.compute(id, (key, listeners) -> {
			if (listeners == null) {
				listeners = new CopyOnWriteArrayList<MeasurementUpdateListener>();
			}
			// START after PAUSE subscribes the lines again; each listener gets a value once.
			listeners.addIfAbsent(listener);
			return listeners;
		});
	}

	@Override
	public void removeMeasurement(Object id, MeasurementUpdateListener listener) {
		removeMeasurement(id, listener, false);
	}

	@Override
	public void removeMeasurement(Object id, final MeasurementUpdateListener listener,
			boolean waitForRunningThread) {
		// Returning null removes the mapping, so getMeasurementIDs stops listing an id once its
		// last listener is gone. An unknown id or a listener that is not subscribed leaves the map
		// unchanged.
		listenerMap.computeIfPresent(id, (key, listeners) -> {
			listeners.remove(listener);
			return listeners.isEmpty() ? null : listeners;
		});
		// A listener that unsubscribes from inside a delivery holds the read lock and cannot wait
		// for itself.
		if (waitForRunningThread && deliveryLock.getReadHoldCount() == 0) {
			// The map is updated first, so deliveries that start after this point already miss the
			// listener. Taking the write lock blocks until every delivery holding the read lock
			// has finished, and releasing it at once makes it a pure barrier.
			deliveryLock.writeLock().lock();
			deliveryLock.writeLock().unlock();
		}
	}

	@Override
	public Object[] getMeasurementIDs() {
		// Returns a snapshot array, so later subscriptions do not change what the caller holds.
		return listenerMap.keySet().toArray();
	}

	/**
	 * Entry point of the measurement source: hands one value of the measurement to every listener
	 * subscribed to its id, in the caller's thread. A value for an id without listeners is dropped.
	 * 
	 * @param id
	 * @param xValue
	 * @param yValue
	 */
	public void deliver(Object id, Number xValue, Number yValue) {
		// The lock is held across the whole loop, so a waiting removal cannot pass while a
		// listener of this delivery is still running.
		deliveryLock.readLock().lock();
		try {
			List<MeasurementUpdateListener> listeners = listenerMap.get(id);
			if (listeners == null) {
				return;
			}
			for (MeasurementUpdateListener listener : listeners) {
				try {
					// The loop iterates over the copy-on-write list's snapshot, so listeners added
					// or removed during this call do not affect who receives this value.
					listener.updateMeasurement(id, xValue, yValue);
				} catch (RuntimeException e) {
					// One failing listener neither stops the others nor the source's thread.
					LOGGER.error("Update of measurement " + id + " failed", e);
				}
			}
		} finally {
			deliveryLock.readLock().unlock();
		}
	}

}
