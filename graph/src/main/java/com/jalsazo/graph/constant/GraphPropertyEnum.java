/*
 * Names the settable properties of the graph's X axis, Y axis, data provider and trace, and tags
 * each constant with a PropertyType group. Callers sort a constant into its group through the four
 * is* predicates, since the group type cannot be seen outside this package. Every constant passes
 * exactly one group, so exactly one predicate is true for any constant.
 */
package com.jalsazo.graph.constant;

public enum GraphPropertyEnum{
	
	/**
	 * Declaration order sets ordinal() and values() order, so inserting or moving a constant
	 * shifts the ordinals of all constants after it.
	 */
	XAxisSetAutoFormat(PropertyType.XAXIS),
	XAxisSetAutoScale(PropertyType.XAXIS),
	XAxisSetAutoScaleThreshold(PropertyType.XAXIS),
	XAxisSetBackgroundColor(PropertyType.XAXIS),
	XAxisSetBorder(PropertyType.XAXIS),
	XAxisSetBounds(PropertyType.XAXIS),
	XAxisSetDashGridLine(PropertyType.XAXIS),
	XAxisSetDateEnabled(PropertyType.XAXIS),
	XAxisSetFont(PropertyType.XAXIS),
	XAxisSetForegroundColor(PropertyType.XAXIS),
	XAxisSetFormatPattern(PropertyType.XAXIS),
	XAxisSetGrid(PropertyType.XAXIS),
	XAxisSetLogScale(PropertyType.XAXIS),
	XAxisSetMajorGridColor(PropertyType.XAXIS),
	XAxisSetMajorGridStep(PropertyType.XAXIS),
	XAxisSetMajorTickMarkStepHint(PropertyType.XAXIS),
	XAxisSetMinorGridColor(PropertyType.XAXIS),
	XAxisSetMinorTickMarkStepHint(PropertyType.XAXIS),
	XAxisSetMinorTicksVisible(PropertyType.XAXIS),
	XAxisSetOpaque(PropertyType.XAXIS),
	XAxisSetOrientation(PropertyType.XAXIS),
	XAxisSetPreferredSize(PropertyType.XAXIS),
	XAxisSetPrimarySide(PropertyType.XAXIS),
	XAxisSetRange(PropertyType.XAXIS),
	XAxisSetScaleLineVisible(PropertyType.XAXIS),
	XAxisSetShowMajorGrid(PropertyType.XAXIS),
	XAxisSetShowMinorGrid(PropertyType.XAXIS),
	XAxisSetSize(PropertyType.XAXIS),
	XAxisSetTickLableSide(PropertyType.XAXIS),
	XAxisSetTimeUnit(PropertyType.XAXIS),
	XAxisSetTitle(PropertyType.XAXIS),
	XAxisSetTitleFont(PropertyType.XAXIS),

	/**
	 * The Y axis group mirrors the X axis group one for one, with the same 32 names in the same
	 * order under a YAxis prefix.
	 */
	YAxisSetAutoFormat(PropertyType.YAXIS),
	YAxisSetAutoScale(PropertyType.YAXIS),
	YAxisSetAutoScaleThreshold(PropertyType.YAXIS),
	YAxisSetBackgroundColor(PropertyType.YAXIS),
	YAxisSetBorder(PropertyType.YAXIS),
	YAxisSetBounds(PropertyType.YAXIS),
	YAxisSetDashGridLine(PropertyType.YAXIS),
	YAxisSetDateEnabled(PropertyType.YAXIS),
	YAxisSetFont(PropertyType.YAXIS),
	YAxisSetForegroundColor(PropertyType.YAXIS),
	YAxisSetFormatPattern(PropertyType.YAXIS),
	YAxisSetGrid(PropertyType.YAXIS),
	YAxisSetLogScale(PropertyType.YAXIS),
	YAxisSetMajorGridColor(PropertyType.YAXIS),
	YAxisSetMajorGridStep(PropertyType.YAXIS),
	YAxisSetMajorTickMarkStepHint(PropertyType.YAXIS),
	YAxisSetMinorGridColor(PropertyType.YAXIS),
	YAxisSetMinorTickMarkStepHint(PropertyType.YAXIS),
	YAxisSetMinorTicksVisible(PropertyType.YAXIS),
	YAxisSetOpaque(PropertyType.YAXIS),
	YAxisSetOrientation(PropertyType.YAXIS),
	YAxisSetPreferredSize(PropertyType.YAXIS),
	YAxisSetPrimarySide(PropertyType.YAXIS),
	YAxisSetRange(PropertyType.YAXIS),
	YAxisSetScaleLineVisible(PropertyType.YAXIS),
	YAxisSetShowMajorGrid(PropertyType.YAXIS),
	YAxisSetShowMinorGrid(PropertyType.YAXIS),
	YAxisSetSize(PropertyType.YAXIS),
	YAxisSetTickLableSide(PropertyType.YAXIS),
	YAxisSetTimeUnit(PropertyType.YAXIS),
	YAxisSetTitle(PropertyType.YAXIS),
	YAxisSetTitleFont(PropertyType.YAXIS),
	
	/*this section holds all the method of DataProvider class*/
	DataProviderSetBufferSize(PropertyType.DATAPROVIDER),
	/**
	 * Data provider group; the deprecated constants keep the DATAPROVIDER tag, so isDataProvider
	 * still returns true for them.
	 */
	DataProviderSetChronological(PropertyType.DATAPROVIDER),
	DataProviderSetConcatenate_data(PropertyType.DATAPROVIDER),
	@Deprecated DataProviderSetCurrentXData(PropertyType.DATAPROVIDER),
	@Deprecated DataProviderSetCurrentXDataArray(PropertyType.DATAPROVIDER),
	@Deprecated DataProviderSetCurrentYData(PropertyType.DATAPROVIDER),
	@Deprecated DataProviderSetCurrentYDataArray(PropertyType.DATAPROVIDER),
	@Deprecated DataProviderSetCurrentYDataTimestamp(PropertyType.DATAPROVIDER),
	DataProviderSetDataLineDuration(PropertyType.DATAPROVIDER),
	@Deprecated DataProviderSetPlotMode(PropertyType.DATAPROVIDER),
	DataProviderSetUpdateDelay(PropertyType.DATAPROVIDER),
	@Deprecated DataProviderSetUpdateMode(PropertyType.DATAPROVIDER),
	DataProviderSetXAxisDateEnabled(PropertyType.DATAPROVIDER),
	DataProviderSetSamplingTime(PropertyType.DATAPROVIDER),
	
	/*this section holds all the method of Trace class*/
	TraceSetAntiAliasing(PropertyType.TRACE),
	/**
	 * Trace group; the semicolon after the last constant ends the constant list before the enum
	 * body.
	 */
	TraceSetAreaAlpha(PropertyType.TRACE),
	TraceSetBaseLine(PropertyType.TRACE),
	TraceSetDataProvider(PropertyType.TRACE),
	TraceSetDrawYErrorInArea(PropertyType.TRACE),
	TraceSetErrorBarCapWidth(PropertyType.TRACE),
	TraceSetErrorBarColor(PropertyType.TRACE),
	TraceSetErrorBarEnabled(PropertyType.TRACE),
	TraceSetLineWidth(PropertyType.TRACE),
	TraceSetName(PropertyType.TRACE),
	TraceSetPointSize(PropertyType.TRACE),
	TraceSetPointStyle(PropertyType.TRACE),
	TraceSetTraceColor(PropertyType.TRACE),
	TraceSetTraceType(PropertyType.TRACE),
	TraceSetXAxis(PropertyType.TRACE),
	TraceSetXErrorBarType(PropertyType.TRACE),
	TraceSetXYGraph(PropertyType.TRACE),
	TraceSetYAxis(PropertyType.TRACE),
	TraceSetYErrorBarType(PropertyType.TRACE);
	
	
	/**
	 * Package-private and implicitly static, so code outside this package must go through the
	 * predicates.
	 */
	enum PropertyType{XAXIS ,YAXIS, TRACE, DATAPROVIDER};
	
	/**
	 * Set once per constant by the constructor; each constant passes a non-null group.
	 */
	private PropertyType propertyType;
	
	/**
	 * Enum constructors are implicitly private and run once per constant when the enum
	 * initializes.
	 */
	GraphPropertyEnum(PropertyType propertyType){
		this.propertyType = propertyType;
	}

	/**
	 * Identity comparison with == is enough because each enum constant exists once.
	 */
	public boolean isxAxis() {
		if(propertyType == PropertyType.XAXIS){
			return true;
		}
		return false;
	}

	public boolean isyAxis() {
		if(propertyType == PropertyType.YAXIS){
			return true;
		}
		return false;
	}

	public boolean isDataProvider(){
		if(propertyType == PropertyType.DATAPROVIDER){
			return true;
		}
		return false;
	}

	public boolean isTrace (){
		if(propertyType == PropertyType.TRACE){
			return true;
		}
		return false;
	}
}
