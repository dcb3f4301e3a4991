/*
 * Hides the editor area and places the graph view as a standalone view without a title, taking 95
 * percent of the space next to it.
 */
package com.jalsazo.graph.example;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The graph view alone, without the editor area.
 */
public class Perspective implements IPerspectiveFactory {

	public static final String ID = "com.jalsazo.graph.example.perspective";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.addStandaloneView(GraphView.ID, false, IPageLayout.LEFT, 0.95f, layout.getEditorArea());
	}
}
