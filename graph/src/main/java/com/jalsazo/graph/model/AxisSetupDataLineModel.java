/*
 * Pairs one data line with the axis setup entry that holds it; the data line can be replaced
 * later.
 */
package com.jalsazo.graph.model;

import com.jalsazo.graph.graphDataLine.IDataLine;

/**
 * Data line entry of an axis setup
 * 
 */
public class AxisSetupDataLineModel {
	
	private IDataLine dataLine;
	/**
	 * Set only by the constructor and never changed afterward, since no setter exists.
	 */
	private AxisSetupModel parent;
	public AxisSetupDataLineModel(IDataLine dataLine, AxisSetupModel parent) {
		super();
		this.dataLine = dataLine;
		this.parent = parent;
	}
	public IDataLine getDataLine() {
		return dataLine;
	}
	public void setDataLine(IDataLine dataLine) {
		this.dataLine = dataLine;
	}
	public AxisSetupModel getParent() {
		return parent;
	}

}
