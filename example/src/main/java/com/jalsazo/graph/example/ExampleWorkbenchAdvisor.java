/*
 * Gives the workbench the graph perspective as its first page, and a window advisor that sizes and
 * titles the single window and gives it a bare action bar advisor.
 */
package com.jalsazo.graph.example;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens one window, without cool bar or status line, on the graph perspective.
 */
public class ExampleWorkbenchAdvisor extends WorkbenchAdvisor {

	@Override
	public String getInitialWindowPerspectiveId() {
		return Perspective.ID;
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			@Override
			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBarConfigurer) {
				// The base advisor, so the window gets no contributed actions.
				return new ActionBarAdvisor(actionBarConfigurer);
			}

			@Override
			public void preWindowOpen() {
				// Runs before the window opens, so the size and the hidden bars apply when it
				// first appears.
				configurer.setInitialSize(new Point(1200, 800));
				configurer.setShowCoolBar(false);
				configurer.setShowStatusLine(false);
				configurer.setTitle("Graph example");
			}
		};
	}
}
