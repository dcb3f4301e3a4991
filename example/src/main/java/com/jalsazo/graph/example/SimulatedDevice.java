/*
 * Delivers three synthetic signals to an update manager on a schedule: start creates a single
 * daemon thread that calls measure every 100 ms from time 0, and stop shuts it down. All three
 * values of one call share the same timestamp.
 */
package com.jalsazo.graph.example;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.jalsazo.measurement.presentation.manager.UpdateManager;

/**
 * Stand-in for a measuring device: the example has no hardware, so this delivers a simulated value for each
 * measurement id to the update manager every 100 ms, on its own thread.
 */
public class SimulatedDevice {

	public static final String SINE = "sine";
	public static final String RAMP = "ramp";
	public static final String TEMPERATURE = "temperature";

	private final UpdateManager updateManager;
	private ScheduledExecutorService executor;

	public SimulatedDevice(UpdateManager updateManager) {
		this.updateManager = updateManager;
	}

	public void start() {
		executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
			Thread thread = new Thread(runnable, "Simulated device");
			// A daemon thread does not keep the JVM running.
			thread.setDaemon(true);
			return thread;
		});
		executor.scheduleAtFixedRate(this::measure, 0, 100, TimeUnit.MILLISECONDS);
	}

	public void stop() {
		executor.shutdownNow();
	}

	private void measure() {
		long now = System.currentTimeMillis();
		double seconds = now / 1000.0;
		updateManager.deliver(SINE, now, Math.sin(seconds));
		// A sawtooth from -1 to 1 every 10 s: at 7.5 s, 7.5 / 5 - 1 = 0.5.
		updateManager.deliver(RAMP, now, (seconds % 10) / 5 - 1);
		updateManager.deliver(TEMPERATURE, now, 22 + 2 * Math.sin(seconds / 20) + 0.05 * Math.random());
	}
}
