/*
 * Runs as the OSGi test application. It starts an Eclipse workbench, looks up the JUnit run
 * registered as a Callable<Integer> service with osgitest.junit=true, and runs it on the UI thread
 * once the workbench has started. The same runnable closes the workbench, and the display is
 * disposed when createAndRunWorkbench returns.
 */
package com.jalsazo.graph;

import java.util.concurrent.Callable;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * The tests' application: starts the workbench and, once its window is open, runs the JUnit run that the test
 * runner registered as a service, on the UI thread; then closes the workbench and returns the run's exit code.
 */
public class WorkbenchTestApplication implements IApplication {

	@Override
	@SuppressWarnings("unchecked")
	public Object start(IApplicationContext context) throws Exception {
		BundleContext bundleContext = FrameworkUtil.getBundle(getClass()).getBundleContext();
		ServiceReference<Callable<Integer>> reference = (ServiceReference<Callable<Integer>>) bundleContext
				.getServiceReferences(Callable.class.getName(), "(osgitest.junit=true)")[0];
		Callable<Integer> junit = bundleContext.getService(reference);
		// An array lets the lambda write the result. If the run throws, the initial value stays
		// and is returned.
		int[] rc = { 13 };
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					return "com.jalsazo.graph.testperspective";
				}

				@Override
				public void postStartup() {
					// asyncExec defers the run until postStartup has returned and the workbench's
					// event loop is running.
					display.asyncExec(() -> {
						try {
							rc[0] = junit.call();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// the workbench's own start-up events go first, then it closes
							while (display.readAndDispatch()) {
							}
							// Closing the workbench makes createAndRunWorkbench return, which lets
							// start return rc[0].
							PlatformUI.getWorkbench().close();
						}
					});
				}
			});
		} finally {
			display.dispose();
		}
		return rc[0];
	}

	@Override
	public void stop() {
	}

	/** An empty page for the test window. */
	public static class Perspective implements IPerspectiveFactory {
		@Override
		public void createInitialLayout(IPageLayout layout) {
			// Hiding the editor area leaves the test window with an empty page.
			layout.setEditorAreaVisible(false);
		}
	}
}
