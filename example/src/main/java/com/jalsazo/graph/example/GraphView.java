/*
 * Builds the part's widgets when the workbench creates it, then starts a device thread that lasts
 * until the view is disposed. The device and the graph share one update manager and are linked
 * only through the measurement ids.
 */
package com.jalsazo.graph.example;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

import com.jalsazo.graph.ui.component.GraphComponent;
import com.jalsazo.graph.ui.component.GraphComposite;
import com.jalsazo.graph.ui.component.GraphMenuFactory;
import com.jalsazo.graph.ui.component.GraphToolbarFactory;
import com.jalsazo.measurement.presentation.manager.UpdateManager;

/**
 * Embeds the graph as an embedding program does: the component on the shared update manager, its toolbar
 * and popup menu with the default tools, the Setup and Details tabs, and three measurements that the
 * simulated device feeds. The graph's Start subscribes the lines to the update manager, its Stop
 * unsubscribes them.
 */
public class GraphView extends ViewPart {

	public static final String ID = "com.jalsazo.graph.example.view";

	private GraphComponent graphComponent;
	private SimulatedDevice device;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout());
		UpdateManager updateManager = UpdateManager.getUpdateManager(false);
		graphComponent = new GraphComponent();
		GraphComposite composite = graphComponent.createGraphComponent(parent, updateManager);
		new GraphToolbarFactory(graphComponent).createDefaultToolbar(graphComponent.createIntegratedToolbar());
		new GraphMenuFactory(graphComponent).createDefaultMenuItem(graphComponent.createIntegratedPopupMenu());
		composite.createAxisLegend();
		composite.createGraphDetails();
		// Stopped while its toolbar still exists: the view's dispose comes after the widgets are gone. The focus
		// leaves the graph first, or SWT hands it to a Setup tab cell whose tree is half released.
		composite.addDisposeListener(event -> {
			graphComponent.getXyGraphExtn().getAction().stop();
			parent.getShell().forceFocus();
		});

		// The first argument is the id SimulatedDevice delivers under, so these three lines match
		// its three values.
		graphComponent.addMeasurement(SimulatedDevice.SINE, "Sine", "V", -1.5, 1.5);
		graphComponent.addMeasurement(SimulatedDevice.RAMP, "Ramp", "V", -1.5, 1.5);
		graphComponent.addMeasurement(SimulatedDevice.TEMPERATURE, "Temperature", "°C", 15.0, 30.0);
		// The device starts only after all three measurements exist, and it is stopped in dispose.
		device = new SimulatedDevice(updateManager);
		device.start();
	}

	@Override
	public void setFocus() {
		// Focus goes to the plot canvas rather than to the composite.
		graphComponent.getXyGraphExtn().getCanvas().setFocus();
	}

	@Override
	public void dispose() {
		// Stops the device thread before the part is torn down; otherwise its scheduled deliveries
		// would go on after the view is gone.
		device.stop();
		super.dispose();
	}
}
