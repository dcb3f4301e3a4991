/*
 * Callback contract for cursor annotations being added to, removed from or updated on a graph; the
 * update passes the whole graph, not one cursor.
 */
package com.jalsazo.graph.listener;

import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.CursorAnnotation;

public interface ICursorListener {
	public void cursorAdded(final CursorAnnotation cursor);
	public void cursorRemove(final CursorAnnotation cursor);
	public void cursorUpdated(final XYGraphExt xyGraphExt);
}
