/*
 * Zooms the plot on wheel scroll through the parent listener's zoomInOut, out for a negative count
 * and in otherwise, deferred 10 ms on the display timer and skipped while a zoom tool is active;
 * the zoom centres on the parent's last start point.
 */
package com.jalsazo.graph.listener;

import org.csstudio.swt.xygraph.undo.ZoomType;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.widgets.Display;

public class PlotAreaMouseWheelListener implements MouseWheelListener {

	private PlotAreaMouseListener parent;

	public PlotAreaMouseWheelListener(PlotAreaMouseListener parent) {
		this.parent = parent;
	}

	@Override
	public void mouseScrolled(final MouseEvent me) {
		int wheelCount = me.count;
		if (parent.xyGraphExt.getZoomType() == ZoomType.NONE) {
			if (wheelCount < 0) {
				Display.getCurrent().timerExec(10, new Runnable() {
					public void run() {
						parent.zoomInOut(-0.2);
					}
				});
			} else {
				Display.getCurrent().timerExec(10, new Runnable() {
					public void run() {
						parent.zoomInOut(0.2);
					}
				});
			}
		}
	}
}
