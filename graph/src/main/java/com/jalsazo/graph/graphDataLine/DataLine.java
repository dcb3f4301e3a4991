/*
 * DataLine ties one plotted series to an x and a y axis, a TraceExtn drawn on the graph, and a
 * SequencialBufferDataProvider that holds the plotted samples. Producers call updateData with x/y
 * pairs, which are queued in deviceSampleBuffer. A daemon consumer thread, started when the action
 * state turns to START, wakes every THREAD_SLEEP_TIME ms or when notified. On each pass it moves
 * the queued samples into the provider and listeners, parks them in a bounded pause buffer, or
 * ends the thread, depending on the current and previous graph action state. GraphPropertyEnum
 * keys are routed to the axis, provider or trace setters, and visibility changes are passed on to
 * axes, annotations and legends. The object's own monitor guards state changes and is also the
 * monitor the consumer waits on.
 */
package com.jalsazo.graph.graphDataLine;

import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.BoundaryAnnotation;
import com.jalsazo.graph.annotation.MarkerAnnotation;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.constant.GraphActionState;
import com.jalsazo.graph.constant.GraphPropertyEnum;
import com.jalsazo.graph.dataProvider.SequencialBufferDataProvider;
import com.jalsazo.graph.dataProvider.SequencialBufferDataProvider.PlotMode;
import com.jalsazo.graph.dataProvider.SequencialBufferDataProvider.UpdateMode;
import com.jalsazo.graph.extn.TraceExtn;
import com.jalsazo.graph.extn.TraceExtn.TraceLineType;
import com.jalsazo.graph.listener.IDataLineListener;
import com.jalsazo.graph.ui.component.DatalineVerticalLine;
import com.jalsazo.graph.util.FigurePriorityUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.dataprovider.Sample;
import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.figures.Grid;
import org.csstudio.swt.xygraph.figures.Legend;
import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.figures.Trace.BaseLine;
import org.csstudio.swt.xygraph.figures.Trace.ErrorBarType;
import org.csstudio.swt.xygraph.figures.Trace.PointStyle;
import org.csstudio.swt.xygraph.figures.Trace.TraceType;
import org.csstudio.swt.xygraph.figures.XYGraph;
import org.csstudio.swt.xygraph.linearscale.AbstractScale.LabelSide;
import org.csstudio.swt.xygraph.linearscale.LinearScale.Orientation;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.csstudio.swt.xygraph.util.XYGraphMediaFactory;
import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataLine implements IDataLine {
	private static final Logger logger = LoggerFactory.getLogger(DataLine.class);
	private static final boolean DEBUG = false;
	private Object dataLineID;
	private Axis xAxis;
	private Axis yAxis;
	/**
	 * Holds the samples the trace draws. It is created once in the constructor, before the trace,
	 * because the trace is bound to it.
	 */
	SequencialBufferDataProvider graphDataProvider;
	/**
	 * Collects samples while the line is paused. It is capped at the provider's buffer size,
	 * dropping the oldest first, and is flushed into the provider when the state returns to START.
	 */
	private List<ISample> pauseSampleBuffer = new ArrayList<ISample>();
	/**
	 * Hand-off queue between updateData callers and the consumer thread. Both sides lock on the
	 * list itself while adding or draining.
	 */
	private List<ISample> deviceSampleBuffer = new LinkedList<ISample>();;
	/**
	 * Default is 240000. In this class it is only stored by the setter and returned by the getter.
	 */
	private int graphBufferDuration = 240000; // default graph data
	/**
	 * Written in setGraphActionState and read once per consumer pass under this object's lock, so
	 * each pass acts on a single state.
	 */
	private volatile GraphActionState graphActionState;
	/**
	 * Milliseconds the consumer waits between passes unless notify wakes it sooner.
	 */
	public static final int THREAD_SLEEP_TIME = 100;
	public static final int MAXIMUM_BUFFER_SIZE = 7200;
	private TraceExtn trace;
	XYGraphExt xyGraphExt;
	private String displayName;
	/**
	 * Loop condition of the consumer. It is set true just before the thread starts, and set false
	 * by dispose or by the STOP case.
	 */
	private volatile boolean threadIsRunning;
	private String traceTitle;

	/**
	 * Notified with each batch of added samples and on clearCache.
	 */
	private List<IDataLineListener> dataLineListener = new ArrayList<IDataLineListener>();
	/**
	 * IMPORTCSV keeps setGraphActionState from starting or waking the consumer; MANUAL changes how
	 * updateXAxisRange picks a start.
	 */
	DataLineState dataLineState = DataLineState.NONE;
	/**
	 * Axis titles with the suffix from the last '#' removed, as computed by getParentAxisTitle.
	 */
	private String parentXAxisTitle;
	private String parentYAxisTitle;
	private boolean visible;
	/**
	 * Previous action state. A START pass after STOP clears all data, and a START pass after PAUSE
	 * flushes the pause buffer first.
	 */
	private GraphActionState graphActionStateHistory;
	private boolean xAxisTime = true;
	private TraceType traceType = TraceType.STEP_HORIZONTALLY;
	private Thread graphConsumerThread;
	private boolean boundaryLineContains;
	private String formatPattern;
	private DatalineVerticalLine datalineVerticalLine;

	private boolean showVerticalLine = true;

	/**
	 * Stays -1 until set through setStartDateValue.
	 */
	double startDateValue = -1;
	/**
	 * When true, updateXAxisRange records the largest scrolled upper bound in maxValue.
	 */
	boolean isManuelTimeAxis = false;

	/**
	 * Static, so it is shared by every DataLine. It starts at -1 and is only raised through
	 * Math.max or replaced by setMaxValue.
	 */
	private static double maxValue = -1;

	/**
	 * Builds the line without starting any thread; the consumer starts on the first
	 * setGraphActionState(START). The order matters: the provider must exist before createTrace
	 * binds the trace to it, and setTraceProperties needs the trace. The line starts hidden.
	 */
	public DataLine(XYGraphExt xyGraphExt, Axis xAxis, Axis yAxis, String traceTitle, Object pDataLineID,
			DataLineState dataLineState, TraceType traceType, boolean xAxisTime) {
		this.xyGraphExt = xyGraphExt;
		this.dataLineID = pDataLineID;
		this.traceTitle = traceTitle;
		this.displayName = traceTitle;
		this.dataLineState = dataLineState;
		this.xAxis = xAxis;
		this.yAxis = yAxis;
		this.parentXAxisTitle = getParentAxisTitle(xAxis);
		this.parentYAxisTitle = getParentAxisTitle(yAxis);
		this.visible = false;
		this.traceType = traceType;
		this.xAxisTime = xAxisTime;

		// Both the current and the previous state start as the graph's current state, so the first
		// pass sees no STOP or PAUSE transition.
		this.graphActionState = xyGraphExt.getAction().getCurrentState();
		this.graphActionStateHistory = xyGraphExt.getAction().getCurrentState();

		graphDataProvider = new SequencialBufferDataProvider(isxAxisTime(), xyGraphExt);

		setGraphDataProviderProperties();
		createTrace(this.traceTitle);
		setTraceProperties();
		datalineVerticalLine = new DatalineVerticalLine(this, this.xyGraphExt.getPlotArea());
	}

	/**
	 * Cuts the title at its last '#' only when that '#' is at index 2 or later. "Temp#2" has '#'
	 * at index 4 and becomes "Temp", while "A#1" (index 1) and "#x" (index 0) stay unchanged.
	 */
	private String getParentAxisTitle(Axis axis) {
		String result = axis.getTitle();
		int index = result.lastIndexOf("#");
		if (index > 1) {
			result = result.substring(0, index);
		}
		return result;
	}

	public void setStartDateValue(double time) {
		startDateValue = time;
	}

	public double getStartDateValue() {
		return startDateValue;
	}

	/**
	 * Stops the data consumer thread of this Dataline
	 */
	@Override
	public void dispose() {
		// Only acts on a live thread. The flag is cleared before the interrupt, so when the
		// interrupted wait returns, the loop condition is false and the thread exits.
		if (graphConsumerThread != null && graphConsumerThread.isAlive()) {
			threadIsRunning = false;
			graphConsumerThread.interrupt();
		}
	}

	@Override
	public void setProperty(GraphPropertyEnum key, Object value) {
		// Routes by the first category flag the key reports, and ignores keys with none. The value
		// must be the exact boxed or object type that the target setter casts to, or a
		// ClassCastException is thrown.
		if (key.isxAxis()) {
			setXAxisProperty(xAxis, key, value);
		} else if (key.isyAxis()) {
			setYAxisProperty(yAxis, key, value);
		} else if (key.isDataProvider()) {
			setDataProviderProperty(graphDataProvider, key, value);
		} else if (key.isTrace()) {
			setTraceProperty(trace, key, value);
		}
	}

	@Override
	public Object getDataLineID() {
		return dataLineID;
	}

	@Override
	public String getxAxisTitle() {
		return xAxis.getTitle();
	}

	@Override
	public String getyAxisTitle() {
		return yAxis.getTitle();
	}

	@Override
	public boolean isxAxisTime() {
		return xAxisTime;
	}

	public TraceType getTraceType() {
		return traceType;
	}

	public void setTraceType(TraceType traceType) {
		this.traceType = traceType;
		getTrace().setTraceType(this.traceType);
	}

	public boolean isShowVerticalLine() {
		return showVerticalLine;
	}

	public void setShowVerticalLine(boolean showVerticalLine) {
		// Does nothing when the value is unchanged, so the vertical line is never added to or
		// removed from the plot area twice.
		if (showVerticalLine == this.showVerticalLine)
			return;
		if (showVerticalLine) {
			xyGraphExt.getPlotArea().add(datalineVerticalLine);
		} else {
			xyGraphExt.getPlotArea().remove(datalineVerticalLine);
		}
		this.showVerticalLine = showVerticalLine;
	}

	private void setXAxisProperty(Axis xAxis, GraphPropertyEnum key, Object value) {

		// Unmatched keys fall through silently. Boolean, Double and Integer values are unboxed for
		// the axis setters, so a null value for those keys throws a NullPointerException.
		if (GraphPropertyEnum.XAxisSetAutoFormat == key) {
			xAxis.setAutoFormat((Boolean) value);
		} else if (GraphPropertyEnum.XAxisSetAutoScale == key) {
			xAxis.setAutoScale((Boolean) value);
		} else if (GraphPropertyEnum.XAxisSetAutoScaleThreshold == key) {
			xAxis.setAutoScaleThreshold((Double) value);
		} else if (GraphPropertyEnum.XAxisSetBackgroundColor == key) {
			xAxis.setBackgroundColor((Color) value);
		} else if (GraphPropertyEnum.XAxisSetBorder == key) {
			xAxis.setBorder((Border) value);
		} else if (GraphPropertyEnum.XAxisSetBounds == key) {
			xAxis.setBounds((Rectangle) value);
		} else if (GraphPropertyEnum.XAxisSetDashGridLine == key) {
			xAxis.setDashGridLine((Boolean) value);
		} else if (GraphPropertyEnum.XAxisSetDateEnabled == key) {
			xAxis.setDateEnabled((Boolean) value);
		} else if (GraphPropertyEnum.XAxisSetFont == key) {
			xAxis.setFont((Font) value);
		} else if (GraphPropertyEnum.XAxisSetForegroundColor == key) {
			xAxis.setForegroundColor((Color) value);
		} else if (GraphPropertyEnum.XAxisSetFormatPattern == key) {
			xAxis.setFormatPattern((String) value);
		} else if (GraphPropertyEnum.XAxisSetGrid == key) {
			xAxis.setGrid((Grid) value);
		} else if (GraphPropertyEnum.XAxisSetLogScale == key) {
			xAxis.setLogScale((Boolean) value);
		} else if (GraphPropertyEnum.XAxisSetMajorGridColor == key) {
			xAxis.setMajorGridColor((Color) value);
		} else if (GraphPropertyEnum.XAxisSetMajorGridStep == key) {
			xAxis.setMajorGridStep((Double) value);
		} else if (GraphPropertyEnum.XAxisSetMajorTickMarkStepHint == key) {
			xAxis.setMajorTickMarkStepHint((Integer) value);
		} else if (GraphPropertyEnum.XAxisSetMinorGridColor == key) {
			xAxis.setMinorGridColor((Color) value);
		} else if (GraphPropertyEnum.XAxisSetMinorTickMarkStepHint == key) {
			xAxis.setMinorTickMarkStepHint((Integer) value);
		} else if (GraphPropertyEnum.XAxisSetMinorTicksVisible == key) {
			xAxis.setMinorTicksVisible((Boolean) value);
		} else if (GraphPropertyEnum.XAxisSetOpaque == key) {
			xAxis.setOpaque((Boolean) value);
		} else if (GraphPropertyEnum.XAxisSetOrientation == key) {
			xAxis.setOrientation((Orientation) value);
		} else if (GraphPropertyEnum.XAxisSetPreferredSize == key) {
			xAxis.setPreferredSize((Dimension) value);
		} else if (GraphPropertyEnum.XAxisSetPrimarySide == key) {
			xAxis.setPrimarySide((Boolean) value);
		} else if (GraphPropertyEnum.XAxisSetRange == key) {
			xAxis.setRange((Range) value);
		} else if (GraphPropertyEnum.XAxisSetScaleLineVisible == key) {
			xAxis.setScaleLineVisible((Boolean) value);
		} else if (GraphPropertyEnum.XAxisSetShowMajorGrid == key) {
			xAxis.setShowMajorGrid((Boolean) value);
		} else if (GraphPropertyEnum.XAxisSetShowMinorGrid == key) {
			xAxis.setShowMinorGrid((Boolean) value);
		} else if (GraphPropertyEnum.XAxisSetSize == key) {
			xAxis.setSize((Dimension) value);
		} else if (GraphPropertyEnum.XAxisSetTickLableSide == key) {
			xAxis.setTickLableSide((LabelSide) value);
		} else if (GraphPropertyEnum.XAxisSetTimeUnit == key) {
			xAxis.setTimeUnit((Integer) value);
		} else if (GraphPropertyEnum.XAxisSetTitle == key) {
			xAxis.setTitle((String) value);
		} else if (GraphPropertyEnum.XAxisSetTitleFont == key) {
			xAxis.setTitleFont((Font) value);
		}
	}

	/**
	 * Same key-to-setter mapping as setXAxisProperty, applied to the y axis with the Y-prefixed
	 * keys.
	 */
	private void setYAxisProperty(Axis yAxis, GraphPropertyEnum key, Object value) {
		if (GraphPropertyEnum.YAxisSetAutoFormat == key) {
			yAxis.setAutoFormat((Boolean) value);
		} else if (GraphPropertyEnum.YAxisSetAutoScale == key) {
			yAxis.setAutoScale((Boolean) value);
		} else if (GraphPropertyEnum.YAxisSetAutoScaleThreshold == key) {
			yAxis.setAutoScaleThreshold((Double) value);
		} else if (GraphPropertyEnum.YAxisSetBackgroundColor == key) {
			yAxis.setBackgroundColor((Color) value);
		} else if (GraphPropertyEnum.YAxisSetBorder == key) {
			yAxis.setBorder((Border) value);
		} else if (GraphPropertyEnum.YAxisSetBounds == key) {
			yAxis.setBounds((Rectangle) value);
		} else if (GraphPropertyEnum.YAxisSetDashGridLine == key) {
			yAxis.setDashGridLine((Boolean) value);
		} else if (GraphPropertyEnum.YAxisSetDateEnabled == key) {
			yAxis.setDateEnabled((Boolean) value);
		} else if (GraphPropertyEnum.YAxisSetFont == key) {
			yAxis.setFont((Font) value);
		} else if (GraphPropertyEnum.YAxisSetForegroundColor == key) {
			yAxis.setForegroundColor((Color) value);
		} else if (GraphPropertyEnum.YAxisSetFormatPattern == key) {
			yAxis.setFormatPattern((String) value);
		} else if (GraphPropertyEnum.YAxisSetGrid == key) {
			yAxis.setGrid((Grid) value);
		} else if (GraphPropertyEnum.YAxisSetLogScale == key) {
			yAxis.setLogScale((Boolean) value);
		} else if (GraphPropertyEnum.YAxisSetMajorGridColor == key) {
			yAxis.setMajorGridColor((Color) value);
		} else if (GraphPropertyEnum.YAxisSetMajorGridStep == key) {
			yAxis.setMajorGridStep((Double) value);
		} else if (GraphPropertyEnum.YAxisSetMajorTickMarkStepHint == key) {
			yAxis.setMajorTickMarkStepHint((Integer) value);
		} else if (GraphPropertyEnum.YAxisSetMinorGridColor == key) {
			yAxis.setMinorGridColor((Color) value);
		} else if (GraphPropertyEnum.YAxisSetMinorTickMarkStepHint == key) {
			yAxis.setMinorTickMarkStepHint((Integer) value);
		} else if (GraphPropertyEnum.YAxisSetMinorTicksVisible == key) {
			yAxis.setMinorTicksVisible((Boolean) value);
		} else if (GraphPropertyEnum.YAxisSetOpaque == key) {
			yAxis.setOpaque((Boolean) value);
		} else if (GraphPropertyEnum.YAxisSetOrientation == key) {
			yAxis.setOrientation((Orientation) value);
		} else if (GraphPropertyEnum.YAxisSetPreferredSize == key) {
			yAxis.setPreferredSize((Dimension) value);
		} else if (GraphPropertyEnum.YAxisSetPrimarySide == key) {
			yAxis.setPrimarySide((Boolean) value);
		} else if (GraphPropertyEnum.YAxisSetRange == key) {
			yAxis.setRange((Range) value);
		} else if (GraphPropertyEnum.YAxisSetScaleLineVisible == key) {
			yAxis.setScaleLineVisible((Boolean) value);
		} else if (GraphPropertyEnum.YAxisSetShowMajorGrid == key) {
			yAxis.setShowMajorGrid((Boolean) value);
		} else if (GraphPropertyEnum.YAxisSetShowMinorGrid == key) {
			yAxis.setShowMinorGrid((Boolean) value);
		} else if (GraphPropertyEnum.YAxisSetSize == key) {
			yAxis.setSize((Dimension) value);
		} else if (GraphPropertyEnum.YAxisSetTickLableSide == key) {
			yAxis.setTickLableSide((LabelSide) value);
		} else if (GraphPropertyEnum.YAxisSetTimeUnit == key) {
			yAxis.setTimeUnit((Integer) value);
		} else if (GraphPropertyEnum.YAxisSetTitle == key) {
			yAxis.setTitle((String) value);
		} else if (GraphPropertyEnum.YAxisSetTitleFont == key) {
			yAxis.setTitleFont((Font) value);
		}
	}

	/**
	 * DataLineDuration takes an Integer, and the SamplingTime key maps to setSamplingInterval.
	 * Unmatched keys are ignored.
	 */
	private void setDataProviderProperty(SequencialBufferDataProvider dataProvider, GraphPropertyEnum key, Object value) {
		if (GraphPropertyEnum.DataProviderSetBufferSize == key) {
			dataProvider.setBufferSize((Integer) value);
		} else if (GraphPropertyEnum.DataProviderSetChronological == key) {
			dataProvider.setChronological((Boolean) value);
		} else if (GraphPropertyEnum.DataProviderSetConcatenate_data == key) {
			dataProvider.setConcatenate_data((Boolean) value);
		} else if (GraphPropertyEnum.DataProviderSetCurrentXData == key) {
			dataProvider.setCurrentXData((Double) value);
		} else if (GraphPropertyEnum.DataProviderSetCurrentXDataArray == key) {
			dataProvider.setCurrentXDataArray((double[]) value);
		} else if (GraphPropertyEnum.DataProviderSetCurrentYData == key) {
			dataProvider.setCurrentYData((Double) value);
		} else if (GraphPropertyEnum.DataProviderSetCurrentYDataArray == key) {
			dataProvider.setCurrentYDataArray((double[]) value);
		} else if (GraphPropertyEnum.DataProviderSetCurrentYDataTimestamp == key) {
			dataProvider.setCurrentYDataTimestamp((Long) value);
		} else if (GraphPropertyEnum.DataProviderSetDataLineDuration == key) {
			dataProvider.setDataLineDuration(((Integer) value));
		} else if (GraphPropertyEnum.DataProviderSetPlotMode == key) {
			dataProvider.setPlotMode((PlotMode) value);
		} else if (GraphPropertyEnum.DataProviderSetUpdateDelay == key) {
			dataProvider.setUpdateDelay((Integer) value);
		} else if (GraphPropertyEnum.DataProviderSetSamplingTime == key) {
			dataProvider.setSamplingInterval((Integer) value);
		} else if (GraphPropertyEnum.DataProviderSetUpdateMode == key) {
			dataProvider.setUpdateMode((UpdateMode) value);
		} else if (GraphPropertyEnum.DataProviderSetXAxisDateEnabled == key) {
			dataProvider.setXAxisDateEnabled((Boolean) value);
		}

	}

	/**
	 * Applies directly to the given trace object, so a TraceSetXAxis or TraceSetYAxis value does
	 * not change this line's xAxis or yAxis fields, unlike updateTrace.
	 */
	private void setTraceProperty(Trace trace, GraphPropertyEnum key, Object value) {
		if (GraphPropertyEnum.TraceSetAntiAliasing == key) {
			trace.setAntiAliasing((Boolean) value);
		} else if (GraphPropertyEnum.TraceSetAreaAlpha == key) {
			trace.setAreaAlpha((Integer) value);
		} else if (GraphPropertyEnum.TraceSetBaseLine == key) {
			trace.setBaseLine((BaseLine) value);
		} else if (GraphPropertyEnum.TraceSetDrawYErrorInArea == key) {
			trace.setDrawYErrorInArea((Boolean) value);
		} else if (GraphPropertyEnum.TraceSetErrorBarCapWidth == key) {
			trace.setErrorBarCapWidth((Integer) value);
		} else if (GraphPropertyEnum.TraceSetErrorBarColor == key) {
			trace.setErrorBarColor((Color) value);
		} else if (GraphPropertyEnum.TraceSetErrorBarEnabled == key) {
			trace.setErrorBarEnabled((Boolean) value);
		} else if (GraphPropertyEnum.TraceSetLineWidth == key) {
			trace.setLineWidth((Integer) value);
		} else if (GraphPropertyEnum.TraceSetName == key) {
			trace.setName((String) value);
		} else if (GraphPropertyEnum.TraceSetPointSize == key) {
			trace.setPointSize((Integer) value);
		} else if (GraphPropertyEnum.TraceSetPointStyle == key) {
			trace.setPointStyle((PointStyle) value);
		} else if (GraphPropertyEnum.TraceSetTraceColor == key) {
			trace.setTraceColor((Color) value);
		} else if (GraphPropertyEnum.TraceSetTraceType == key) {
			trace.setTraceType((TraceType) value);
		} else if (GraphPropertyEnum.TraceSetXAxis == key) {
			trace.setXAxis((Axis) value);
		} else if (GraphPropertyEnum.TraceSetXErrorBarType == key) {
			trace.setXErrorBarType((ErrorBarType) value);
		} else if (GraphPropertyEnum.TraceSetXYGraph == key) {
			trace.setXYGraph((XYGraph) value);
		} else if (GraphPropertyEnum.TraceSetYAxis == key) {
			trace.setYAxis((Axis) value);
		} else if (GraphPropertyEnum.TraceSetYErrorBarType == key) {
			trace.setYErrorBarType((ErrorBarType) value);
		}
	}

	@Override
	public XYGraphExt getXyGraph() {
		return xyGraphExt;
	}

	@Override
	public Trace getTrace() {
		return trace;
	}

	private void setGraphDataProviderProperties() {

	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	private void setTraceProperties() {
		// draw lines only, without point markers
		trace.setPointStyle(PointStyle.NONE);

		// The legend is looked up by y axis and may not exist yet, hence the null check.
		Legend axisLigend = getXyGraph().getLegendMap().get(yAxis);
		if (axisLigend != null)
			axisLigend.setFont(XYGraphMediaFactory.getInstance().getDefaultFont(SWT.BOLD | SWT.ITALIC));
	}

	/**
	 * A previous trace is first detached from the provider's listeners so that only the new trace
	 * follows the data. The color index is the number of data lines already in the graph list, so
	 * with two lines listed this trace gets color 2.
	 */
	private void createTrace(String pTraceTitle) {

		if (trace != null) {
			graphDataProvider.removeDataProviderListener(trace);
		}
		trace = new TraceExtn(pTraceTitle, xAxis, yAxis, graphDataProvider);
		int idx = xyGraphExt.getDataLineList().size();

		Color traceColor = ColorGenerator.getColor(idx);
		trace.setTraceColor(traceColor);
		trace.setTraceType(traceType);
	}

	@Deprecated
	private void addTraceToXYGraph() {
		xyGraphExt.addTrace(trace);
		FigurePriorityUtil.rearrangeTheTraces(xyGraphExt.getPlotArea());
	}

	@Override
	@Deprecated
	public void updateData(double[] xValue, double[] yValue) {
		setProperty(GraphPropertyEnum.DataProviderSetCurrentXDataArray, xValue);
		setProperty(GraphPropertyEnum.DataProviderSetCurrentYDataArray, yValue);
	}

	@Override
	public synchronized void updateData(double xValue, double yValue) {
		if (graphActionState == GraphActionState.STOP)
			return;

		ISample sample = new Sample(xValue, yValue);
		// The consumer drains the buffer under its own lock, so the sample is added under it too.
		synchronized (deviceSampleBuffer) {
			deviceSampleBuffer.add(sample);
		}
	}

	/**
	 * Called from setGraphActionState while this lock is held. The daemon flag keeps the thread
	 * from holding the JVM open, and the graph-level worker is started alongside it.
	 */
	private synchronized void startWorkerThread() {
		graphConsumerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				checkGraphState();
			}
		}, "Graph Data Consumer " + getDataLineName());
		graphConsumerThread.setDaemon(true);
		// Set before the start, so the new thread does not see false and end at once.
		threadIsRunning = true;
		graphConsumerThread.start();
		xyGraphExt.startWorkerThread();
	}

	/**
	 * Consumer loop, run on its own thread. Each pass compares the state with the previous one to
	 * detect transitions. STOP→START wipes all data, and PAUSE→START plots the parked samples
	 * before the newly queued ones, so the x order is kept.
	 */
	void checkGraphState() {
		List<ISample> iSamples = new ArrayList<ISample>();
		while (threadIsRunning) {
			GraphActionState stateCopy;
			synchronized (this) {
				stateCopy = graphActionState;
			}
			switch (stateCopy) {
			case START:
				// The same list is reused every pass, so it is emptied before draining.
				iSamples.clear();
				if (graphActionStateHistory == GraphActionState.STOP) {
					clearCache();
				} else if (graphActionStateHistory == GraphActionState.PAUSE) {
					copyPauseBufferToGraphBuffer();
				}
				// Samples are copied out under the queue's lock and added to the provider outside
				// it, so producers are only blocked for the copy.
				synchronized (deviceSampleBuffer) {
					if (!deviceSampleBuffer.isEmpty()) {
						iSamples.addAll(deviceSampleBuffer);
						deviceSampleBuffer.clear();
					}
				}
				if(iSamples.size()>0){
					addSampleList(iSamples);
				}
				break;
			// Runs the stop work and ends the loop under this lock. A later START finds
			// threadIsRunning false and creates a new thread.
			case STOP:
				synchronized (this) {
					performStopAcion();
					threadIsRunning = false;
					graphActionStateHistory = stateCopy;
				}
				return;
			// Moves at most one queued sample into the pause buffer per pass. This is skipped when
			// the previous state was STOP, leaving the queue as it is.
			case PAUSE:
				if (graphActionStateHistory != GraphActionState.STOP) {
					performPauseOperation();
				}
				break;
			default:
				break;
			}
			// Records this pass's state so the next pass can detect a transition. STOP returns
			// before reaching here and sets it itself.
			graphActionStateHistory = stateCopy;
			try {
				// Uses wait rather than sleep so that notify from setGraphActionState wakes the
				// thread early. Waiting also releases this lock for other threads.
				synchronized (this) {
					wait(THREAD_SLEEP_TIME);
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * The axis is updated later on the UI thread: the consumer holds this line's lock here, which
	 * the UI thread may be waiting for. The x range is widened to cover all trace data and never
	 * narrowed. Range [10, 20] with data [5, 18] becomes [5, 20].
	 */
	private void performStopAcion() {
		Display display = xyGraphExt.getCanvas().getDisplay();
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				Range traceDataRange = xAxis.getTraceDataRange();
				if (traceDataRange != null) {
					Range range = xAxis.getRange();
					double lower = range.getLower();
					double upper = range.getUpper();
					if (traceDataRange.getLower() < lower)
						lower = traceDataRange.getLower();
					if (traceDataRange.getUpper() > upper)
						upper = traceDataRange.getUpper();
					Range rangeNew = new Range(lower, upper);

					if (!range.equals(rangeNew)) {
						xAxis.setRange(rangeNew);
					}
				}
			}
		});
		// Queued samples are discarded so they are not plotted after a restart.
		deviceSampleBuffer.clear();
		// Resets the graph-wide static start time, so the next updateXAxisRange after the stop
		// picks a fresh start.
		XYGraphExt.setStartTime(0);
	}

	/**
	 * @return the graphActionState
	 */
	@Override
	public GraphActionState getGraphActionState() {
		return graphActionState;
	}

	/**
	 * @param graphActionState
	 *            the graphActionState to set
	 */
	@Override
	public void setGraphActionState(GraphActionState graphActionState) {

		// Keeps the outgoing state as history. A thread is started only on START when none is
		// running; every other change just wakes the existing consumer, or does nothing visible if
		// none is waiting.
		synchronized (this) {
			graphActionStateHistory = this.graphActionState;
			this.graphActionState = graphActionState;

			if (dataLineState != DataLineState.IMPORTCSV) {
				if ((threadIsRunning == false) && graphActionState == GraphActionState.START) {
					startWorkerThread();
				} else {
					// wake the consumer thread
					notify();
				}
			}
		}
	}

	public int getGraphBufferDuration() {
		return graphBufferDuration;
	}

	@Override
	public void setGraphBufferDuration(int graphBufferDuration) {
		this.graphBufferDuration = graphBufferDuration;
	}

	/**
	 * Takes the oldest queued sample. With a provider buffer size of 3 and a pause buffer of
	 * [a,b,c], adding d drops a and leaves [b,c,d].
	 */
	private void performPauseOperation() {
		synchronized (deviceSampleBuffer) {
			if (deviceSampleBuffer.size() > 0) {
				ISample iSample = deviceSampleBuffer.remove(0);
				if (pauseSampleBuffer.size() >= graphDataProvider.getBufferSize()) {
					pauseSampleBuffer.remove(0);
				}
				pauseSampleBuffer.add(iSample);
			}
		}
	}

	/**
	 * Locks the pause list so the copy and the clear happen together.
	 */
	private void copyPauseBufferToGraphBuffer() {
		synchronized (pauseSampleBuffer) {
			// copy last values of pause buffer to graph buffer
			int size = pauseSampleBuffer.size();
			if (size > 0) {
				addSampleList(pauseSampleBuffer);
				pauseSampleBuffer.clear();
			}
		}
	}

	@Override
	public void addSampleList(List<ISample> sampleList) {
		graphDataProvider.addSampleList(sampleList);
		fireAddSampleListener(sampleList);
	}

	/**
	 * Adds one sample directly to the provider and listeners, with no queue and no state check.
	 */
	@Deprecated
	public void addSample(ISample sample) {
		graphDataProvider.addSample(sample);
		fireAddSampleListener(sample);
	}

	/**
	 * update X-axis range if min/max of x-values changes ( to show complete
	 * trace of X values)
	 */
	@Override
	public void updateXAxisRange() {
		// Returns early once the canvas is gone. syncExec blocks the calling thread until the UI
		// thread has run the update.
		if (xyGraphExt.getCanvas().isDisposed())
			return;
		Display display = xyGraphExt.getCanvas().getDisplay();
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				// Only time-based x axes are adjusted.
				if (!xAxis.isDateEnabled())
					return; // xAxis should be time

				Range oldRange = xAxis.getRange();
				Double xValueFirst = oldRange.getLower();
				Double xValueLast = oldRange.getUpper();
				List<IDataLine> visibleDataLinesByXAxis = xyGraphExt.getVisibleDataLinesByXAxis(getxAxis());

				if (visibleDataLinesByXAxis.size() > 0) {
					// Reset branch: taken when this line is the first visible line on the axis and
					// has no data, or when the graph is stopped. The range is then rebuilt from a
					// start point rather than from the data.
					if ((visibleDataLinesByXAxis.get(0) == DataLine.this && graphDataProvider.getSize() == 0)
							|| getGraphActionState() == GraphActionState.STOP) {

						// A MANUAL line that still holds data keeps its first sample's x as the
						// start, so new points continue from the old ones.
						if (dataLineState == DataLineState.MANUAL && graphDataProvider.getSize() > 0) {
							/*
							 * For Manual Dataline clearing the data in Runtime,
							 * x-axis should continue from previous point new
							 * data points.
							 */
							ISample smaple = graphDataProvider.getSample(0);
							xValueFirst = smaple.getXValue();
						} else if (getGraphActionState() == GraphActionState.STOP) {
							// Reuses the shared static start time if one is set. Otherwise it uses
							// now and stores it, so other lines on the graph start at the same
							// point.
							if (XYGraphExt.getStartTime() > 0) {
								xValueFirst = (double) XYGraphExt.getStartTime();
							} else {
								xValueFirst = (double) System.currentTimeMillis();
								XYGraphExt.setStartTime(xValueFirst.longValue());
							}

						} else {
							xValueFirst = (double) XYGraphExt.getStartTime();
						}
						// The range spans one data line duration from its start. A start of 1000
						// with a duration of 240000 gives [1000, 241000].
						xValueLast = xValueFirst + graphDataProvider.getDataLineDuration();
						Range newRange = new Range(xValueFirst, xValueLast);
						xAxis.setRange(newRange);

					} else {
						// Widens a too-short window to one duration. With [0, 100000] and a
						// duration of 240000, the range becomes [0, 240000].
						if (xValueLast - xValueFirst < graphDataProvider.getDataLineDuration()) {
							xValueLast = xValueFirst + graphDataProvider.getDataLineDuration();
							oldRange = new Range(xValueFirst, xValueLast);
							xAxis.setRange(oldRange);
						}
						// Stretches the bounds to cover every visible line on this axis, treating
						// each provider's first and last samples as its smallest and largest x.
						for (IDataLine iDataLine : visibleDataLinesByXAxis) {
							SequencialBufferDataProvider dataProvider = iDataLine.getGraphDataProvider();
							if (dataProvider.getSize() > 0) {
								LinkedList<ISample> traceData = dataProvider.getTrueData();
								ISample minimumDataSample = traceData.getFirst();
								ISample maximumDataSample = traceData.getLast();

								if (minimumDataSample != null && minimumDataSample.getXValue() < xValueFirst) {
									xValueFirst = minimumDataSample.getXValue();
								}
								if (maximumDataSample != null && maximumDataSample.getXValue() > xValueLast) {
									xValueLast = maximumDataSample.getXValue();
								}
							}
						}
						// Data past the upper bound scrolls the window to one duration ending at
						// the last x. A last x of 300000 with a duration of 240000 gives [60000,
						// 300000].
						if (xValueLast > oldRange.getUpper()) {
							xValueFirst = xValueLast - graphDataProvider.getDataLineDuration();
							Range newRange = new Range(xValueFirst, xValueLast);
							xAxis.setRange(newRange);
							if (isManuelTimeAxis) {
								maxValue = Math.max(xValueLast, maxValue);
							}
						} else if ("rap".equals(SWT.getPlatform())) { // on RAP, forcefully update Xaxis
							oldRange = xAxis.getRange();
							xAxis.setRange(oldRange);
						}
					}
				}
			}
		});
	}

	@Override
	public void clearCache() {
		// Called by the consumer on a STOP→START pass. It clears the pause buffer, the provider
		// and the queue under this lock, then tells each listener to clear.
		synchronized (this) {
			pauseSampleBuffer.clear();
			graphDataProvider.clearTrace();
			deviceSampleBuffer.clear();
			for (IDataLineListener listener : dataLineListener) {
				listener.clearSamples();
			}
		}

	}

	@Override
	public SequencialBufferDataProvider getGraphDataProvider() {
		return graphDataProvider;
	}

	@Override
	public List<ISample> getSampleBuffer() {
		// Returns the provider's list, not a separate buffer of this line.
		return getGraphDataProvider().getTrueData();
	}

	@Override
	public String getDataLineName() {
		return displayName;
	}

	public void setDataLineName(String dataLineName) {
		displayName = dataLineName;
	}

	@Override
	public Axis getxAxis() {
		return xAxis;
	}

	@Override
	public Axis getyAxis() {
		return yAxis;
	}

	@Override
	public String getParentXAxisTitle() {
		return parentXAxisTitle;
	}

	@Override
	public void setXAxisTitle(String axisTitle) {
		// The parent title is recomputed because it is derived from the axis title.
		this.xAxis.setTitle(axisTitle);
		parentXAxisTitle = getParentAxisTitle(xAxis);
	}

	@Override
	public String getParentYAxisTitle() {
		return parentYAxisTitle;
	}

	@Override
	public void setYAxisTitle(String axisTitle) {
		this.yAxis.setTitle(axisTitle);
		parentYAxisTitle = getParentAxisTitle(yAxis);
	}

	@Override
	public void doGraphLookAndFeel() {
		// Unlike setTraceProperties, this has no null check, so a legend must already exist for
		// the y axis. The color comes from the generator's sequence, not from the line index.
		xAxis.setForegroundColor(ColorConstants.gray);
		yAxis.setForegroundColor(ColorConstants.gray);
		Legend axisLigend = getXyGraph().getLegendMap().get(yAxis);
		axisLigend.setFont(XYGraphMediaFactory.getInstance().getDefaultFont(SWT.BOLD | SWT.ITALIC));
		Color traceColorDynamic = ColorGenerator.getNextColor();
		getTrace().setTraceColor(traceColorDynamic);
	}

	private void fireAddSampleListener(ISample sample) {
		for (IDataLineListener listener : dataLineListener) {
			listener.addSample(sample, this);
		}
	}

	/**
	 * Batch form used by addSampleList; the single-sample form above serves the deprecated
	 * addSample.
	 */
	private void fireAddSampleListener(List<ISample> iSamples) {
		for (IDataLineListener listener : dataLineListener) {
			listener.addSample(iSamples, this);
		}
	}

	@Deprecated
	private void fireremoveSampleListener(ISample sample) {
		for (IDataLineListener listener : dataLineListener) {
			listener.removeSample(sample);
		}
	}

	@Override
	public void addDataLineListener(IDataLineListener listener) {
		dataLineListener.add(listener);
	}

	@Override
	public void removeDataLineListener(IDataLineListener listener) {
		dataLineListener.remove(listener);
	}

	@Override
	public DataLineState getDataLineState() {
		return dataLineState;
	}

	@Override
	public void setDataLineState(DataLineState dataLineState) {
		this.dataLineState = dataLineState;
	}

	public boolean isBoundaryLineContains() {
		return boundaryLineContains;
	}

	@Override
	public String getFormatPattern() {
		return formatPattern;
	}

	@Override
	public void setFormatPattern(String formatPattern) {
		this.formatPattern = formatPattern;
	}

	public void setBoundaryLineContains(boolean boundaryLineContains) {
		this.boundaryLineContains = boundaryLineContains;
	}

	@Override
	public void updateTrace(Axis pXAxis, Axis pYAxis) {
		xAxis = pXAxis;
		yAxis = pYAxis;
		trace.setXAxis(pXAxis);
		trace.setYAxis(pYAxis);
		xyGraphExt.reOrderAnnotaions();
	}

	/**
	 * An axis stays shown if this line is visible or if any other visible line uses it. Hiding
	 * this line while another visible line shares its x axis keeps x visible. setVisible is only
	 * called when the value actually changes.
	 */
	private void setAxisVisibleState() {
		boolean xVisible = visible;
		boolean yVisible = visible;
		if (!visible) {
			for (IDataLine dl : xyGraphExt.getVisibleDataLines()) {
				if (!dl.equals(this)) {
					if (xAxis.equals(dl.getxAxis())) {
						xVisible = true;
					}
					if (yAxis.equals(dl.getyAxis())) {
						yVisible = true;
					}
				}
			}
		}
		if (xAxis.isVisible() != xVisible) {
			xAxis.setVisible(xVisible);
		}
		if (yAxis.isVisible() != yVisible) {
			yAxis.setVisible(yVisible);
		}
	}

	@Override
	public synchronized void setVisible(boolean visible) {
		this.trace.setVisible(visible);
		setGraphActionState(visible ? xyGraphExt.getAction().getCurrentState() : GraphActionState.PAUSE);

		this.visible = visible;
		setAxisVisibleState();

		xyGraphExt.fixAxisOrder();
		xyGraphExt.reOrderAnnotaions();
		for (MarkerAnnotation marker : xyGraphExt.getMarkerList()) {
			// Markers are matched by trace name, so a marker on another trace with the same name
			// also follows this line.
			if (marker.getTrace().getName().equals(getTrace().getName())) {
				marker.setVisible(visible);
			}
		}
		for (BoundaryAnnotation boundaryAnnotation : xyGraphExt.getBoundaryList()) {
			// Boundary annotations of this line listen to its axes only while the line is visible.
			if (equals(boundaryAnnotation.getDataLine())) {
				boundaryAnnotation.setVisible(visible);
				setBoundaryLineContains(visible);
				if (visible) {
					getxAxis().addListener(boundaryAnnotation);
					getyAxis().addListener(boundaryAnnotation);
				} else {
					getxAxis().removeListenr(boundaryAnnotation);
					getyAxis().removeListenr(boundaryAnnotation);
				}
			}
		}

		// Legend membership is checked before adding, so showing the line twice does not list the
		// trace twice.
		if (xyGraphExt.getLegendMap().containsKey(getyAxis())) {
			if (visible) {
				if (!xyGraphExt.getLegendMap().get(getyAxis()).getTraceList().contains(trace)) {
					xyGraphExt.getLegendMap().get(getyAxis()).addTrace(trace);
				}
				getyAxis().addTrace(trace);
			} else {
				xyGraphExt.getLegendMap().get(getyAxis()).removeTrace(trace);
				getyAxis().removeTrace(trace);
			}
		}
		getGraphDataProvider().reset();
		xyGraphExt.performAutoScale();
	}

	@Override
	public void setVerticalLineVisible(boolean visible) {
		datalineVerticalLine.setVisible(visible);
	}

	@Override
	public TraceLineType getTraceLineType() {
		return trace.getTraceLineType();
	}

	@Override
	public void setTraceLineType(TraceLineType traceLineType) {
		trace.setTraceLineType(traceLineType);
	}

	@Override
	public void setLineWidth(int lineWidth) {
		trace.setLineWidth(lineWidth);
	}

	@Override
	public void setPointStyle(PointStyle pointStyle) {
		trace.setPointStyle(pointStyle);
	}

	@Override
	public void setPointSize(int pointSize) {
		trace.setPointSize(pointSize);
	}

	@Override
	public int getPointSize() {
		return trace.getPointSize();
	}

	@Override
	public PointStyle getPointStyle() {
		return trace.getPointStyle();
	}

	@Override
	public void setTraceColor(Color traceColor) {
		trace.setTraceColor(traceColor);
	}

	@Override
	public Color getTraceColor() {
		return trace.getTraceColor();
	}

	@Override
	public int getLineWidth() {
		return trace.getLineWidth();
	}

	@Override
	public DatalineVerticalLine getDatalineVerticalLine() {
		return datalineVerticalLine;
	}

	@Override
	public List<ISample> getPauseSampleBuffer() {
		return pauseSampleBuffer;
	}

	@Override
	public void setPauseSampleBuffer(List<ISample> pauseSampleBuffer) {
		this.pauseSampleBuffer = pauseSampleBuffer;
	}

	/**
	 * Static, so the value is shared across all data lines.
	 */
	public static double getMaxValue() {
		return maxValue;
	}

	public static void setMaxValue(double maxValue) {
		DataLine.maxValue = maxValue;
	}

	@Override
	public void addnewTimeRange(double dataLineDuration) {
		getGraphDataProvider().setDataLineDuration(dataLineDuration);
		trace.setClient1Specific(true);
	}

}
