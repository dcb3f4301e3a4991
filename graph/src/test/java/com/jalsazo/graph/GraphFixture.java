/*
 * Builds a live graph for one test: a shell on the current display holds a GraphComponent wired to
 * a private update manager, and the shell is opened at a fixed size so that layout takes place.
 * Tests advance the UI only through waitUntil, which pumps the SWT event loop, and through its
 * helpers pause and stop. deliver and awaitConsumers coordinate with the data lines' consumer
 * threads by their names and thread states. Construction must happen on the UI thread, because
 * Display.getCurrent() is null on any other thread.
 */
package com.jalsazo.graph;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.jalsazo.graph.constant.GraphActionState;
import com.jalsazo.graph.ui.component.GraphComponent;
import com.jalsazo.graph.ui.component.GraphComposite;
import com.jalsazo.graph.ui.component.GraphMenuFactory;
import com.jalsazo.graph.ui.component.GraphToolbarFactory;
import com.jalsazo.measurement.presentation.manager.UpdateManager;

/**
 * A graph embedded as the example does it, in a shell of the test workbench, with an update manager of its
 * own that the test delivers values to.
 */
public class GraphFixture {

	public final Display display = Display.getCurrent();
	public final Shell shell = new Shell(display);
	/**
	 * Passing true gives each fixture its own manager, so values never leak between tests.
	 */
	public final UpdateManager updateManager = UpdateManager.getUpdateManager(true);
	public final GraphComponent graphComponent = new GraphComponent();
	public final GraphComposite composite;
	public final XYGraphExt graph;

	public GraphFixture() {
		shell.setLayout(new GridLayout());
		composite = graphComponent.createGraphComponent(shell, updateManager);
		graph = graphComponent.getXyGraphExtn();
		// The size is set before opening, so the plot area has real bounds after the first layout.
		shell.setSize(900, 600);
		shell.open();
	}

	/** The default toolbar and popup menu, and the Setup and Details tabs. */
	public GraphFixture withTools() {
		new GraphToolbarFactory(graphComponent).createDefaultToolbar(graphComponent.createIntegratedToolbar());
		new GraphMenuFactory(graphComponent).createDefaultMenuItem(graphComponent.createIntegratedPopupMenu());
		composite.createAxisLegend();
		composite.createGraphDetails();
		// Laying out all descendants gives the newly added toolbar and tabs their bounds.
		shell.layout(true, true);
		return this;
	}

	/** Runs the event loop until the condition holds; fails after five seconds. */
	public void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 5 s");
			}
			// readAndDispatch returns false when the queue is empty. The 10 ms timer then wakes
			// sleep, so the condition is checked again at least every 10 ms even when no other
			// event arrives.
			if (!display.readAndDispatch()) {
				display.timerExec(10, () -> {
				});
				display.sleep();
			}
		}
	}

	/**
	 * Hands values 0, 1, 2 ... 10 ms apart, from 10 ms after now, to the id's line, in order, as GraphComponent
	 * does with each value that the update manager delivers. The lines' consumer threads first make their first
	 * pass after Start, which clears what they hold, so the values are kept.
	 */
	public void deliver(Object id, int count) {
		awaitConsumers();
		long now = System.currentTimeMillis();
		for (int i = 0; i < count; i++) {
			// For example, a count of 3 gives the points (now+10, 0), (now+20, 1) and (now+30, 2).
			graph.getDataLineByID(id).updateData(now + (i + 1) * 10, i);
		}
	}

	/** Waits until the lines' consumer threads wait for their next pass. */
	public void awaitConsumers() {
		// The threads are found by name prefix. With no such thread, allMatch on the empty stream
		// is true and the wait ends at once.
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread.getName().startsWith("Graph Data Consumer"))
				.allMatch(thread -> thread.getState() == Thread.State.TIMED_WAITING));
	}

	/**
	 * Stops the graph and runs the event loop while the lines' consumer threads finish their stop and the
	 * UI thread widens their time axes.
	 */
	public void stop() {
		graph.getAction().stop();
		pause(300);
	}

	/** Runs the event loop for the given time. */
	public void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	public void dispose() {
		// The graph is stopped only when it is running, which saves the 300 ms pause otherwise.
		if (graph.getAction().getCurrentState() != GraphActionState.STOP) {
			stop();
		}
		shell.dispose();
	}
}
