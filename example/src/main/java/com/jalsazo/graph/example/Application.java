/*
 * Runs the workbench on a display it creates and returns once the workbench closes; stop closes a
 * running workbench when the framework asks.
 */
package com.jalsazo.graph.example;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * The example application (com.jalsazo.graph.example.app): one workbench window with the graph view.
 */
public class Application implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new ExampleWorkbenchAdvisor());
			return IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	@Override
	public void stop() {
		if (PlatformUI.isWorkbenchRunning()) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			// The close runs on the display's thread, and syncExec waits for it to finish.
			display.syncExec(() -> PlatformUI.getWorkbench().close());
		}
	}
}
