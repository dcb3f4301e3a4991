package com.jalsazo.graph.model;

/**
 * Common Interface of the models providing cursor data
 * 
 * 
 */

public interface ICursorDataModel {

	/**
	 * Will return the name of the AxisLevelTitle or DataLineTitle
	 * 
	 * @return the name
	 */
	public String getName();

	/**
	 * This method will return the Axis cursor Value or
	 * corresponding dataLine cursorValue
	 * 
	 * @param cursorName
	 * @return the formatted cursor value
	 */
	public String getCursorValue(String cursorName);

	/**
	 * This method will return the Axis Diff value or
	 * corresponding dataLine DiffValue
	 * 
	 * @return the formatted difference
	 */
	public String getDiff();
}
