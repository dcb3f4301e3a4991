/*
 * Callback contract for data lines being added, removed, updated, enabled or disabled on a graph,
 * and for a clear that passes the list of affected lines.
 */
package com.jalsazo.graph.listener;

import com.jalsazo.graph.graphDataLine.IDataLine;

import java.util.List;

public interface IGraphListener {
	public void dataLineAdd(final IDataLine dataLine);
	public void dataLineRemove(final IDataLine dataLine);
	public void updateDataLine(final IDataLine dataLine);
	public void dataLineClear(final List<IDataLine> dataLineList);
	public void dataLineDisable(final IDataLine dataLine);
	public void dataLineEnable(final IDataLine dataLine);
}
