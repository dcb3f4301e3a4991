package com.jalsazo.graph.model;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.CursorAnnotation;
import com.jalsazo.measurement.presentation.util.PresentationUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.csstudio.swt.xygraph.figures.Axis;
import org.eclipse.draw2d.geometry.Point;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Axis level entry of the cursor details
 * 
 * 
 */
public class CursorDetailModel implements ICursorDataModel {

	private String name;
	private List<CursorDetailDataLineModel> childs = new ArrayList<CursorDetailDataLineModel>();
	private XYGraphExt xyGraphExtn;
	private String default_decimal_format = "############.##";
	/**
	 * At most two fraction digits, with trailing zeros dropped and no grouping. This one instance
	 * formats every delta.
	 */
	private DecimalFormat df = new DecimalFormat(default_decimal_format);
	Axis xAxis;
	private static final Logger logger = LoggerFactory.getLogger(CursorDetailModel.class);
	
	public CursorDetailModel(XYGraphExt xyGraphExtn,Axis xAxis) {
		super();
		this.xyGraphExtn = xyGraphExtn;
		this.xAxis = xAxis;
		// The title is read once here, so renaming the axis later does not change getName.
		name = xAxis.getTitle();
	}

	public List<CursorDetailDataLineModel> getChilds() {
		return childs;
	}

	public void addChild(CursorDetailDataLineModel cursorDataLineModel) {
		this.childs.add(cursorDataLineModel);

	}

	@Override
	public String getName() {
		return name;
	}

	public void removeChild(CursorDetailDataLineModel cursorDataLineModel) {
		this.childs.remove(cursorDataLineModel);

	}

	/**
	 * Method will return the cursor values for this axisLevel
	 */
	@Override
	public String getCursorValue(String cursorName) {

		String cursorValue = "N/A";
		
		CursorAnnotation cursorAnnotation = getCursorAnnotationByName(cursorName);
		
		if( cursorAnnotation != null && xAxis != null){
			Point currentPosition = cursorAnnotation.getCurrentPosition();
			
			// The axis is read 5 pixels right of the cursor position, while getDiff reads at the
			// position itself.
			Double xValue = xAxis.getPositionValue(currentPosition.x+5, false);
			
			cursorValue = xAxis.format(xValue);

		}
		
		return cursorValue;
	}
	
	/**
	 * Method will return the difference in Cursor for AxisLevel
	 */
	@Override
	public String getDiff() {
		
		String diffValue = "N/A";
		List<CursorAnnotation> cursorList = xyGraphExtn.getCursorList();
		// Fewer than two cursors yields "N/A". Only the first two cursors in the list are used.
		if(cursorList.size() >1){
			
			CursorAnnotation cursorAnnotation1 = cursorList.get(0);
			CursorAnnotation cursorAnnotation2 = cursorList.get(1);
			
			if (xAxis != null) {
				
				Point currentPosition = cursorAnnotation2.getCurrentPosition();
				
				Double cursor2Value = xAxis.getPositionValue(currentPosition.x, false);
				
				currentPosition = cursorAnnotation1.getCurrentPosition();
				
				Double cursor1Value = xAxis.getPositionValue(currentPosition.x, false);
					
					if(cursor1Value != null && cursor2Value != null){
						// Second minus first, so the sign follows the order of the cursor list.
						Double diff = cursor2Value - cursor1Value;
						diffValue = formatDeltaXAxisText(diff);
					}
				
				
				
			}
		}
		
		return diffValue;
		
	}
	
	/**
	 * Will take cursor Name as input and return the {@link com.jalsazo.graph.annotation.CursorAnnotation}
	 * 
	 * @param cursorName
	 * @return the matching cursor, or null if there is none
	 */
	public CursorAnnotation getCursorAnnotationByName(String cursorName){
		List<CursorAnnotation> cursorList = xyGraphExtn.getCursorList();
		Iterator<CursorAnnotation> iterator = cursorList.iterator();
		while (iterator.hasNext()) {
			CursorAnnotation curAnnotation = iterator.next();
			// The first cursor with a matching name wins. A null cursorName never matches.
			if(curAnnotation.getName().equals(cursorName)){
				return curAnnotation;
			}
		}
		return null;
	}

	private String formatDeltaXAxisText(Double diff) {
		String formateText = " ";
		double absDiff = Math.abs(diff);
		double timeElapse = 0;
		float secondInMillis = 1000;
		float minuteInMillis = 60 * secondInMillis;
		// The difference is taken as milliseconds. The unit is picked from its size and the sign
		// is kept: 400 gives "400" with the millisecond suffix, 1500 gives "1.5" seconds and 90000
		// gives "1.5" minutes. One hour or more is shown in minutes too.
		if (absDiff < secondInMillis) {
			timeElapse = diff;
			formateText = formatDeltaString(timeElapse,
					GraphMessages.CursorDetailModel_Milliseconds);
		} else if (absDiff >= secondInMillis && absDiff < minuteInMillis) {
			timeElapse = diff / secondInMillis;
			formateText = formatDeltaString(timeElapse,
					GraphMessages.CursorDetailModel_Seconds);
		} else if (absDiff >= minuteInMillis) {
			timeElapse = diff / minuteInMillis;
			formateText = formatDeltaString(timeElapse,
					GraphMessages.CursorDetailModel_Minutes);
		}
		return formateText;
	}

	String formatDeltaString(Double deltaValue, String postString) {
		String formatText = "";
		try {
			formatText = df.format(deltaValue) + postString;
		} catch (Exception e) {
			// A formatting error is only logged, and the caller then gets an empty string.
			logger.error("Input Error::{} {}",deltaValue + "--",e.getMessage());
		}
		return formatText;
	}
	
	/**
	 * Format value with specified format pattern
	 * 
	 * @param value
	 * @param formatPattern
	 * @return the formatted value, or null if value is null
	 */
	public String formatValue(Double value, String formatPattern) {

		String formatValue = null;
		
		if (value != null) {

			if (formatPattern == null) {
				// A pattern is derived only when none is given. A given pattern is used as is and
				// must be a valid DecimalFormat pattern.
				formatPattern = PresentationUtil.getNumberFormatPattern(value);
			}
			
			DecimalFormat decimalFormat = new DecimalFormat(formatPattern);
			formatValue = decimalFormat.format(value);

		}
		return formatValue;
	}

}
