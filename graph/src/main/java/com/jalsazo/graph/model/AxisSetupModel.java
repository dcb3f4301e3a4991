/*
 * Groups data line entries under one axis title, tagged with a DataLineState fixed at
 * construction. Children keep insertion order, and adding the same entry twice stores it twice.
 */
package com.jalsazo.graph.model;

import com.jalsazo.graph.constant.DataLineState;

import java.util.ArrayList;
import java.util.List;

/**
 * Axis level entry of an axis setup, holding its data line entries
 * 
 */
public class AxisSetupModel {

	private String parentTitle;
	private List<AxisSetupDataLineModel> childs = new ArrayList<AxisSetupDataLineModel>();

	private DataLineState lineState;

	public AxisSetupModel(DataLineState lineState) {
		super();
		this.lineState = lineState;
	}

	public String getParentTitle() {
		return parentTitle;
	}

	public void setParentTitle(String parentTitle) {
		this.parentTitle = parentTitle;
	}

	public void addChild(AxisSetupDataLineModel axisSetupDataLineModel) {
		this.childs.add(axisSetupDataLineModel);

	}

	/**
	 * Removes only the first entry equal to the argument; AxisSetupDataLineModel does not override
	 * equals, so this matches by identity.
	 */
	public void removeChild(AxisSetupDataLineModel axisSetupDataLineMode) {
		this.childs.remove(axisSetupDataLineMode);

	}

	/**
	 * Returns the internal list itself, so caller changes alter this entry's children.
	 */
	public List<AxisSetupDataLineModel> getChilds() {
		return childs;
	}

	public DataLineState getLineState() {
		return lineState;
	}

}
