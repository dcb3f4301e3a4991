package com.jalsazo.graph.ui.page;

import com.jalsazo.graph.graphDataLine.IDataLine;

import java.util.ArrayList;
import java.util.List;

import org.csstudio.swt.xygraph.linearscale.Range;

/**
 * Bean class for axis details.
 */
public class AxisDetailBean {

	/**
	 * Holds one axis's title and range with the data lines that belong to it.
	 */
	private String axisTitle;
	private Range axisRange;
	private List<IDataLine> dataLines;

	/**
	 * Constructor
	 * @param axisName
	 * @param axisRange
	 */
	public AxisDetailBean(String axisName,Range axisRange){
		this.axisTitle = axisName;
		this.axisRange = axisRange;
		// The list starts empty, so getDataLines is non-null unless setDataLines(null) is called.
		this.dataLines = new ArrayList<IDataLine>();
	}
	/**
	 * Get axis title.
	 * @return String axis title.
	 */
	public String getAxisTitle() {
		return axisTitle;
	}

	/**
	 * Set axis title.
	 * @param axisTitle axis title.
	 */
	public void setAxisTitle(String axisTitle) {
		this.axisTitle = axisTitle;
	}

	/**
	 * @return the axisRange
	 */
	public Range getAxisRange() {
		return axisRange;
	}

	/**
	 * @param axisRange the axisRange to set
	 */
	public void setAxisRange(Range axisRange) {
		this.axisRange = axisRange;
	}

	/**
	 * @return the dataLines
	 */
	public List<IDataLine> getDataLines() {
		// The live list is returned, so adding to it changes this bean.
		return dataLines;
	}

	/**
	 * @param dataLines the dataLines to set
	 */
	public void setDataLines(List<IDataLine> dataLines) {
		// The given list is kept as is, so later changes to it show here.
		this.dataLines = dataLines;
	}
	
	

}
