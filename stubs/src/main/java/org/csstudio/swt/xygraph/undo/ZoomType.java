// Part of a stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves.
package org.csstudio.swt.xygraph.undo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

/** The mouse mode of the plot area. NONE leaves the mouse to the application. */
public enum ZoomType {
	NONE(SWT.CURSOR_ARROW),
	RUBBERBAND_ZOOM(SWT.CURSOR_CROSS),
	HORIZONTAL_ZOOM(SWT.CURSOR_SIZEWE),
	VERTICAL_ZOOM(SWT.CURSOR_SIZENS),
	ZOOM_IN(SWT.CURSOR_CROSS),
	ZOOM_OUT(SWT.CURSOR_CROSS),
	ZOOM_IN_HORIZONTALLY(SWT.CURSOR_SIZEWE),
	ZOOM_IN_VERTICALLY(SWT.CURSOR_SIZENS),
	ZOOM_OUT_HORIZONTALLY(SWT.CURSOR_SIZEWE),
	ZOOM_OUT_VERTICALLY(SWT.CURSOR_SIZENS),
	PANNING(SWT.CURSOR_HAND);

	private final int cursorId;

	ZoomType(int cursorId) {
		this.cursorId = cursorId;
	}

	/** A shared system cursor for this mode (never to be disposed); call on the UI thread. */
	public Cursor getCursor() {
		// The library draws most zoom-mode cursors from its own images; this stub returns system
		// cursors only.
		Display display = Display.getCurrent();
		return (display != null ? display : Display.getDefault()).getSystemCursor(cursorId);
	}
}
