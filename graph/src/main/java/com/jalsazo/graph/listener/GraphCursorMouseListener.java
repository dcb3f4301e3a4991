/*
 * On each mouse release over the figure it is attached to, tells every cursor listener registered
 * on the graph that cursors were updated, passing the graph itself; other mouse events keep the
 * Stub's empty handling.
 */
package com.jalsazo.graph.listener;

import com.jalsazo.graph.XYGraphExt;

import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GraphCursorMouseListener extends MouseListener.Stub {
	
	static final Logger logger = LoggerFactory.getLogger(GraphCursorMouseListener.class);
	
	private XYGraphExt xyGraphExtn;
	
	public GraphCursorMouseListener(XYGraphExt xyGraphExtn) {
		this.xyGraphExtn = xyGraphExtn;
	}

	public void mouseReleased(MouseEvent me) {
		logger.debug("Mouse release called:::::");
		// Listeners are notified in the order getCursorListeners returns them.
		for(ICursorListener listener : xyGraphExtn.getCursorListeners()) {
			listener.cursorUpdated(xyGraphExtn);
		}
	}

}
