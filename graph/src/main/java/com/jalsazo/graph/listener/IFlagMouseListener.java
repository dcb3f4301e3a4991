/*
 * Callback for a mouse release on an item identified by a Long key, given the point and the graph.
 */
package com.jalsazo.graph.listener;

import com.jalsazo.graph.XYGraphExt;

import org.eclipse.swt.graphics.Point;

public interface IFlagMouseListener {
	 void mouseReleased(Long key, Point point, final XYGraphExt xyGraphExt) ;
}
