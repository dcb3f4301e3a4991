/*
 * Takes new data for a line, either as parallel arrays or as single points.
 */
package com.jalsazo.graph.dataProvider;

public interface IDataLineDataProvider {

	public abstract void updateData(double[] xData, double[] yData);

	public abstract void updateData(double xValue, double yValue);

}
