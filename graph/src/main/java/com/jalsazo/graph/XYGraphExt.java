/*
 * Extends the XYGraph figure with a registry of data lines, each tied to an x and a y axis that is
 * found or created by title, plus cursor, marker, threshold, boundary and flag annotations drawn
 * in the plot area. The constructor builds an SWT Canvas whose LightweightSystem hosts the graph,
 * and wires the mouse and key listeners, plus a mouse-wheel listener outside RAP. Adding, showing,
 * hiding and removing lines keep the axis lists, the primary axes and the registered listeners in
 * step, and the default axes are reset once no line is visible. A GraphStateUIModel can be
 * captured from the current lines, axes and annotations and applied back to each line as it is
 * added. A daemon worker thread scrolls the range of every x axis that carries live, started
 * lines, and pushes each range change to the UI thread with syncExec.
 */
package com.jalsazo.graph;

import com.jalsazo.graph.action.GraphActionHandler;
import com.jalsazo.graph.action.IActionHandler;
import com.jalsazo.graph.annotation.AbstractCustomAnnotation;
import com.jalsazo.graph.annotation.BoundaryAnnotation;
import com.jalsazo.graph.annotation.CursorAnnotation;
import com.jalsazo.graph.annotation.MarkerAnnotation;
import com.jalsazo.graph.annotation.ThresholdAnnotation;
import com.jalsazo.graph.clientspecific.extn.AxisExtnClient1;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.constant.GraphActionState;
import com.jalsazo.graph.constant.GraphState;
import com.jalsazo.graph.csv.CSVOperationHandler;
import com.jalsazo.graph.csv.ICSVOperationHandler;
import com.jalsazo.graph.dataProvider.SequencialBufferDataProvider;
import com.jalsazo.graph.dsp.resampler.ResamplerMode;
import com.jalsazo.graph.extn.AxisExtn;
import com.jalsazo.graph.graphDataLine.DataLine;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.listener.ICursorListener;
import com.jalsazo.graph.listener.IGraphListener;
import com.jalsazo.graph.listener.PlotAreaKeyListener;
import com.jalsazo.graph.listener.PlotAreaMouseListener;
import com.jalsazo.graph.listener.PlotAreaMouseWheelListener;
import com.jalsazo.graph.model.graphstate.GraphStateAnnotation;
import com.jalsazo.graph.model.graphstate.GraphStateAxis;
import com.jalsazo.graph.model.graphstate.GraphStateColor;
import com.jalsazo.graph.model.graphstate.GraphStateDataLineModel;
import com.jalsazo.graph.model.graphstate.GraphStateFont;
import com.jalsazo.graph.model.graphstate.GraphStateMarkerAnnotation;
import com.jalsazo.graph.model.graphstate.GraphStateUIModel;
import com.jalsazo.graph.model.graphstate.GraphStateXAxis;
import com.jalsazo.graph.preferences.AxisPreferences;
import com.jalsazo.graph.ui.component.AxisSetupComponent;
import com.jalsazo.graph.ui.component.FlagIndicator;
import com.jalsazo.graph.ui.component.GraphDetailComposite;
import com.jalsazo.graph.ui.page.AxisDetailBean;
import com.jalsazo.graph.util.FigurePriorityUtil;
import com.jalsazo.graph.util.GraphUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.csstudio.swt.xygraph.Messages;
import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.figures.XYGraph;
import org.csstudio.swt.xygraph.linearscale.AbstractScale;
import org.csstudio.swt.xygraph.linearscale.LinearScale;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.csstudio.swt.xygraph.undo.ZoomType;
import org.csstudio.swt.xygraph.util.XYGraphMediaFactory;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.LightweightSystem;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is extension for eclipse XYGraph widget.
 */



public class XYGraphExt	extends XYGraph{
	
	
	
	static final Logger logger = LoggerFactory.getLogger(XYGraphExt.class);
	

	
	/**
	 * Worker started by startWorkerThread; threadIsRunning is the flag its loop checks, and the
	 * loop clears it once the action handler reports STOP.
	 */
	private Thread graphConsumerThread;
	private boolean threadIsRunning = false;

	
	/** List of data line added in graph */
	private ArrayList<IDataLine> dataLineList;
	/** List of threshold value in graph */
	private List<ThresholdAnnotation> thresholdList;
	/** List of cursor in graph */
	private List<CursorAnnotation> cursorList;
	/**	List of marker in graph */
	private List<MarkerAnnotation> markerList;
	/** List of all boundary created in the graph */
	private List<BoundaryAnnotation> boundaryList;
		
	/** Listener for zoom and other operation for the graph */
	private PlotAreaMouseListener  plotAreaMouseListener ;
	/** Mouse wheel listener for the graph */
	private PlotAreaMouseWheelListener  plotAreaMouseWheelListener ;
	
	/** Graph Action handler for register trigger and many other action */
	GraphActionHandler graphActionHandler;
	
	/** Graph State of any data */
	GraphState graphState = GraphState.NORMAL;
	
	/** Import CSV operation handler */
	private ICSVOperationHandler csvHandler;
	
	/**
	 * Created in the constructor; the graph is the content of a LightweightSystem on this canvas,
	 * and disposing the canvas disposes all data lines and the action handler.
	 */
	private Canvas canvas;
	
	/**
	 * Told of each cursorAdded and cursorRemove by addCursorAnnotation and removeCursorAnnotation.
	 */
	private List<ICursorListener> cursorListeners;
	
	/**
	 * Told when a data line is added, removed, enabled, disabled or updated, and when the whole
	 * list is cleared.
	 */
	private List<IGraphListener> graphListeners ;
	
	/**
	 * X axis of the first live data line; addDataLine and synchronizeXAxis set it only while it is
	 * null, clearGraph nulls it, and removeDataLine recomputes it.
	 */
	private Axis liveXAxis;
	/**
	 * The two default axes are the primary axes that exist after construction; the primary*Reset
	 * methods make them primary again, and clearGraph removes every axis except these two.
	 */
	private Axis defaultYAxis;
	private Axis defaultXAxis;
	
	/**
	 * Keyed by the id given to addDataLine; adding a second line with the same id replaces the
	 * mapping while both lines stay in dataLineList.
	 */
	Map<Object, IDataLine> dataLinesById;
	
	/**
	 * applyGraphStateUIModel and createGraphStateUIModel call into this component without a null
	 * check, so it has to be set before either of them runs.
	 */
	AxisSetupComponent axisSetupComponent;
	
	
	/** Default Y-Axis title */
	public static String YAxisDefaultTitle = "Y-Axis";
	
	/**  Default X-Axis title */
	public static String XAxisDefaultTitle = "X-Axis";
	
	/**
	 * removePlotListener sets both flags and nothing here clears them. The first makes addDataLine
	 * reorder figures through the mouse listener. The second switches new Y axes to
	 * AxisExtnClient1 and changes layout and painting.
	 */
	private boolean makeGraphDraggingDisable = false;
	private boolean enableClinetRequestAxis = false;
	/** Whether new Y axes show a legend per trace. */
	private boolean addAxisLegend;
	/**
	 * Static, so one value is shared by every graph instance.
	 */
	private static long startTime;
	
	public GraphDetailComposite graphDetailCom = null;
	/**
	 * The single trigger flag: addTriggerFlag creates it only while this is null, and
	 * clearTriggerFlag removes it.
	 */
	private FlagIndicator flagIndicator = null;
	/**
	 * Created on the first addFlag call; holds one flag per time value and keeps insertion order.
	 */
	private Map<Long, FlagIndicator> flagIndicatorMap = null;
	
	/**
	 * Saved state that applyGraphStateUIModel applies to lines as they arrive; removeDataLine
	 * drops the entry of a removed line from it.
	 */
	private GraphStateUIModel graphStateUIModel;
	/** For RAP session */
	private static boolean isRap;
	static{
		// Evaluated once when the class loads; under RAP the mouse-wheel listener is not attached.
		isRap = "rap".equals(SWT.getPlatform());
	}

	/**
	 * Axes that have had a line shown on them. applyGraphStateUIModel restores saved axis state
	 * only for these, and removeAxis and clearGraph remove entries from them.
	 */
	private List<Axis> initializedXAxisList = new ArrayList<Axis>();
	private List<Axis> initializedYAxisList = new ArrayList<Axis>();


	/**
	 * Text drawn below the primary x axis by paintFigure while enableClinetRequestAxis is set.
	 */
	private String subTiTle = "[s]";


	/**
	 * When null, getFlagImage loads the default icon instead.
	 */
	private Image customFlagImage = null;


	/**
	 * When null, getTriggerFlagImage loads the default icon instead.
	 */
	private Image customTriggerFlagImage = null;
	
	/**
	 * Color of the flags from addFlag; the default display is asked for it when the graph is
	 * constructed.
	 */
	private Color flagColor = Display.getDefault().getSystemColor(SWT.COLOR_BLUE);


	/**
	 * Creates the graph with a legend on each new Y axis.
	 */
	public XYGraphExt(Composite parent, String pKey) {
		this(parent ,pKey,true);
	}
	
	/**
	 * Passes null for both axes, so the inherited primary axes are kept and styled.
	 */
	public XYGraphExt(Composite parent, String pKey, boolean  addAxisLegend) {
		this(parent ,pKey,addAxisLegend,null,null);
		Messages.Annotation_XAxis = "meine Beschreibung";
	}

	/**
	 * Either axis argument may be null. A non-null one replaces the inherited primary axis of that
	 * kind, otherwise the inherited axis is titled and oriented. Whichever axis is primary
	 * afterwards becomes the default that later resets return to.
	 */
	public XYGraphExt(Composite parent, String pKey, boolean  addAxisLegend,Axis pXAxisInstance, Axis pYAxisInstance) 
	{
		this.addAxisLegend = addAxisLegend;
		// The lists are built before any axis work, because the removeAxis override touches the
		// initialized axis lists.
		thresholdList = new ArrayList<ThresholdAnnotation>();
		graphListeners  =  new ArrayList< IGraphListener>();
		cursorList = new ArrayList<CursorAnnotation >();
		markerList = new ArrayList<MarkerAnnotation>();
		dataLineList = new ArrayList<IDataLine>();
		boundaryList = new ArrayList<BoundaryAnnotation>();
		cursorListeners = new ArrayList<ICursorListener>();
		dataLinesById = new HashMap<Object, IDataLine>();
		
		 canvas = new Canvas(parent,	SWT.NONE);
		
		if(pYAxisInstance != null)
		{
			// The supplied axis is swapped in through removeAxis and addAxis, so the graph's axis
			// lists and the primaryYAxis field stay in agreement.
			this.removeAxis(primaryYAxis);
			primaryYAxis = pYAxisInstance;
			this.addAxis(primaryYAxis);
		}
		else
		{
			primaryYAxis.setTitle(GraphMessages.YAxisDefaultTitle);
			primaryYAxis.setOrientation(LinearScale.Orientation.VERTICAL);
			primaryYAxis.setTickLableSide(AbstractScale.LabelSide.Primary);
			primaryYAxis.setAutoScaleThreshold(0.1d);
		}
		
		defaultYAxis = primaryYAxis;
		
		if(pXAxisInstance != null)
		{
			this.removeAxis(primaryXAxis);
			this.primaryXAxis = pXAxisInstance;
			this.addAxis(primaryXAxis);
		}
		else
		{
			primaryXAxis.setOrientation(LinearScale.Orientation.HORIZONTAL);
			primaryXAxis.setTickLableSide(AbstractScale.LabelSide.Primary);
			primaryXAxis.setTitle(GraphMessages.XAxisDefaultTitle);
		}
		
		defaultXAxis = primaryXAxis;
		
		// Once the canvas is gone, each data line is disposed; the action handler is disposed only
		// if getAction has created it.
		canvas.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				clearDataLineList();
				if( graphActionHandler != null )
					graphActionHandler.dispose();
			}
		});
		
		GridDataFactory.fillDefaults().grab(true,true).applyTo(canvas);
		// Draw2d figures need a LightweightSystem on an SWT canvas; setContents further down makes
		// this graph its root figure.
		final LightweightSystem lws = new LightweightSystem(canvas);
		
		// The plot area must be focus traversable to receive the key events handled by
		// PlotAreaKeyListener. getAction creates the action handler here, and cleanDataLine relies
		// on it being non-null afterwards.
		getPlotArea().setFocusTraversable(true);
		getPlotArea().addKeyListener(new PlotAreaKeyListener( this, getAction()));
		
		// A single listener instance serves both mouse motion and clicks, and the wheel listener
		// wraps this same instance.
		plotAreaMouseListener = new PlotAreaMouseListener(this);
		
		getPlotArea().addMouseMotionListener(plotAreaMouseListener);
		getPlotArea().addMouseListener(plotAreaMouseListener);
		
		
		
		// The mouse wheel listener is attached reflectively, only where the canvas offers it
		if(! isRap ){
			plotAreaMouseWheelListener = new PlotAreaMouseWheelListener(plotAreaMouseListener);
			
			// Canvas's public methods are searched by name and the first addMouseWheelListener
			// found is used; when none exists or the call fails, the graph simply has no wheel
			// zoom.
			Method[] canvasMethods = Canvas.class.getMethods();
			
			Method addMouseWheelListenerMethod = null;
			
			for(Method method:canvasMethods){
				String methodName = method.getName();
				if("addMouseWheelListener".equals(methodName)){
					addMouseWheelListenerMethod = method;
					break;
				}
			}
			
			if(addMouseWheelListenerMethod != null){
				try {
					addMouseWheelListenerMethod.invoke(canvas, plotAreaMouseWheelListener);
				} catch (Exception e1) {
					logger.info("Cannot add mouse wheel listener to canvas");
				} 
			}
		 
		}
		
		doGraphLookAndFeel();
		
		setShowLegend(false);
		
		lws.setContents(this);
		 
		// Sizes the canvas to its contents once everything has been added.
		canvas.pack(true);
	}
	
	
	
	/**
	 * Remove mouse listener from graph
	 */
	public void removePlotListener(){
		
		// Both flags stay set for the rest of the graph's life, so each Y axis created afterwards
		// is an AxisExtnClient1, and layout and paintFigure use their alternate paths.
		makeGraphDraggingDisable = true;
		enableClinetRequestAxis = true;
		
		if( plotAreaMouseListener != null){
			getPlotArea().removeMouseMotionListener(plotAreaMouseListener);
			getPlotArea().removeMouseListener(plotAreaMouseListener);
		}
		
		// Mirrors the constructor: the wheel listener is removed reflectively, and a failure is
		// only logged.
		if(plotAreaMouseWheelListener != null){
			
			Method[] canvasMethods = Canvas.class.getMethods();
			Method removeMouseWheelListenerMethod = null;
			
			for(Method method:canvasMethods){
				String methodName = method.getName();
				if("removeMouseWheelListener".equals(methodName)){
					removeMouseWheelListenerMethod = method;
					break;
				}
			}
			
			if(removeMouseWheelListenerMethod != null){
				
				try {
					removeMouseWheelListenerMethod.invoke(canvas,plotAreaMouseWheelListener);
					
				} catch (Exception e) {
					logger.info("Cannot remove mouse wheel listener from canvas");
				} 
			}
			
			return;
		}
		
	}
	
	
	
	/**
	 * Adds the data line.
	 *  
	 * @param xAxisTitle 		: X-Axis Title </br>
	 * @param yAxisTitle 		: Y-Axis Title </br>
	 * @param traceTitle 		: Trace Title </br>
	 * @param id 				: Data line id </br>
	 * @param pDataLineState 	: Data line state </br> 
	 * @param type 				: Trace type {@link Trace.TraceType}
	 * 
	 * @return Data line instance
	 */
	public IDataLine addDataLine(String xAxisTitle, String yAxisTitle, String traceTitle, Object id, DataLineState pDataLineState,Trace.TraceType type, boolean xAxisTime) {
		
		// Axes are looked up by title before being created, so lines with equal titles share one
		// axis object. Order matters: the line is registered, its trace is added and traces are
		// reordered, then the line is shown, graph listeners are told, and annotations are raised
		// above the new trace.
		IDataLine dLine = null;
		
		// An existing axis of the same kind and title is reused instead of creating a new one.
		Axis yAxis = createYAxis(yAxisTitle);
		Axis xAxis = createXAxis(xAxisTitle,xAxisTime);
		
		// Only the first live line sets the live axis; later live lines on other axes leave it
		// unchanged.
		if( liveXAxis == null && pDataLineState == DataLineState.LIVE )
			liveXAxis = xAxis;
		
		
		dLine = new DataLine(this, xAxis, yAxis, traceTitle, id, pDataLineState,type, xAxisTime);
		dataLinesById.put(id, dLine);

		// The worker thread copies dataLineList under this same lock, so writes take the lock too.
		synchronized (dataLineList) {
			this.dataLineList.add(dLine);
		}
		this.addTrace(dLine.getTrace());
		
		// Trace figures are reordered inside the plot area after each addition.
		FigurePriorityUtil.rearrangeTheTraces(getPlotArea());
		
		// Set only after removePlotListener; the mouse listener then reorders the plot figures
		// itself.
		if(makeGraphDraggingDisable)
			this.plotAreaMouseListener.reOrderFigure();
			
		// New lines are shown at once, which sets the x range and fires dataLineEnable before
		// listeners receive dataLineAdd.
		setDataLineVisibleState(dLine, true);
		
		for (IGraphListener graphListener : graphListeners) {
			graphListener.dataLineAdd(dLine);
		}
		
		// Cursors, markers and thresholds move back to the end of the child list, so they paint
		// over the trace just added.
		reOrderAnnotaions();
		
		return dLine;
	}
	
	/**
	 * Creates the y axis.
	 *  
	 * @param yAxisTitle 	: Y-Axis Title
	 * @return Axis
	 */
	private Axis createYAxis(String yAxisTitle) {
		
		Axis yAxis = null;
		
		// An axis matches only on exact title equality, and the first match is returned without
		// touching its properties.
		for (Axis axis : this.getYAxisList()) {
			if(axis.getTitle().equals(yAxisTitle)){
				return axis;
			}
		}
			
		// The index is the number of Y axes before this one is added: with only the default axis
		// present, the first created axis gets 1.
		if(enableClinetRequestAxis){
			yAxis = new AxisExtnClient1(yAxisTitle,true,getYAxisList().size());
		}else{
			yAxis = new AxisExtn(yAxisTitle,true,getYAxisList().size(),addAxisLegend);
		}
		
		addAxis(yAxis);
		yAxis.setAutoScaleThreshold(0.1d);
		AxisPreferences.loadYAxisPreferences(yAxis);
		
		// The count includes the new axis. With the default plus one new axis the size is 2, so
		// the axis goes on the primary side; the next new axis makes it 3 and goes on the
		// secondary side.
		if(getYAxisList().size() > 2){
			setSecondaryYAxisProperty(yAxis);
		}else{
			setPrimaryYAxisProperty(yAxis);
		}
		
		return yAxis;
	}

	/**
	 * Creates the x axis.
	 * </br></br>
	 * 
	 * @param xAxisTitle 	: X-Axis Title
	 * @return Axis
	 */
	private Axis createXAxis(String xAxisTitle,boolean xAxisTime) {
		Axis xAxis = null;
		
		for (Axis axis : this.getXAxisList()) {
			if(axis.getTitle().equals(xAxisTitle)){
				return axis;
			} 
		}
		
		// The second argument false builds a horizontal, non-Y axis.
		xAxis = new Axis(xAxisTitle,false);
		addAxis(xAxis);
		
		// Both branches end in setXAxisProperty, so the first and later x axes are styled alike.
		if(getXAxisList().size() > 2){
			setSecondaryXAxisProperty(xAxis, xAxisTime);
		}else{
			setPrimaryXAxisProperty(xAxis, xAxisTime);
		}
		return xAxis;
	}
	

	
	/**
	 * Adds the data line.
	 *  
	 * @param xAxisTitle 		: X-Axis Title </br>
	 * @param yAxisTitle 		: Y-Axis Title </br>
	 * @param traceTitle 		: Trace Title </br>
	 * @param id 				: Data line id </br>
	 * @param pDataLineState 	: Data line state </br> 
	 * 
	 * @return Data line instance
	 */
	public IDataLine addDataLine(String xAxisTitle, String yAxisTitle, String traceTitle, Object id, DataLineState pDataLineState) {
		// Uses a solid line and a time-formatted x axis.
		return addDataLine(xAxisTitle,  yAxisTitle,  traceTitle,  id,pDataLineState, Trace.TraceType.SOLID_LINE,true);
	}
	
	/**
	 * Adds the data line.
	 *  
	 * @param xAxisTitle 		: X-Axis Title </br>
	 * @param yAxisTitle 		: Y-Axis Title </br>
	 * @param traceTitle 		: Trace Title </br>
	 * @param id 				: Data line id </br>
	 * @param pDataLineState 	: Data line state </br> 
	 * 
	 * @return Data line instance
	 */
	public IDataLine addDataLine(String xAxisTitle, String yAxisTitle, String traceTitle, Object id, DataLineState pDataLineState,boolean isXAxisTime) {
		// Same as the full form with a solid line.
		return addDataLine(xAxisTitle,  yAxisTitle,  traceTitle,  id,pDataLineState, Trace.TraceType.SOLID_LINE,isXAxisTime);
	}
	
	/**
	 * Returns the live list, not a copy; changes made through it alter the graph's own
	 * bookkeeping.
	 */
	public List<IDataLine> getDataLineList() {
		return dataLineList;
	}
	
	/**
	 * Created on first request and reused after that.
	 */
	public ICSVOperationHandler getCsvHandler() {
		
		if( csvHandler == null)
			csvHandler = new CSVOperationHandler(this);
		
		return csvHandler;
	}

	
	/**
	 * Created on first request; the constructor makes that first request, so the handler exists
	 * from then on.
	 */
	public IActionHandler getAction(){
		
		if( graphActionHandler == null)
			graphActionHandler = new GraphActionHandler(this);
		
		return graphActionHandler;
	}
	
	/**
	 * The annotation becomes the last child and so paints over the traces; a visible one is sized
	 * to the whole client area.
	 */
	public void addThresholdAnnotation(ThresholdAnnotation thresholdAnnotation){
		this.thresholdList.add(thresholdAnnotation);
		this.getPlotArea().add(thresholdAnnotation);
		
		if( thresholdAnnotation.isVisible() )
			thresholdAnnotation.setBounds(this.getPlotArea().getClientArea());
		
		this.getPlotArea().revalidate();
	} 
	
	/**
	 * The figure leaves the plot area only when it was in the list, so an unknown annotation
	 * changes nothing.
	 */
	public void removeThresholdAnnotation(ThresholdAnnotation thresholdAnnotation){
		boolean result = this.thresholdList.remove(thresholdAnnotation);
		if( result ){
			this.getPlotArea().remove(thresholdAnnotation);
			this.revalidate();
		}
	}
	
	/**
	 * The list is cleared only after the loop, so iterating it while removing the figures is
	 * sound.
	 */
	public void clearThresholdAnnotation(){
		logger.info("Clear Threshold Annotation");
		
		for (ThresholdAnnotation thresholdAnnotation : thresholdList) {
			this.getPlotArea().remove(thresholdAnnotation);
			this.revalidate();
		}
		
		this.thresholdList.clear();
		logger.info("Threshold annotation list size="+ thresholdList.size());
	} 
	
	/**
	 * Only one trigger flag exists: a later call with a different time leaves the flag where it is
	 * and only raises cursor priority again.
	 */
	public void addTriggerFlag(long time){
		
		if(flagIndicator == null ){
			
			final Color red = Display.getDefault().getSystemColor(SWT.COLOR_RED);
			Image image = getTriggerFlagImage();
			
			flagIndicator = new FlagIndicator(this,image,red,time);
			this.getPlotArea().add(flagIndicator);
			FigurePriorityUtil.makeCursorAsPriority(getPlotArea());
			flagIndicator.setBounds(getPlotArea().getClientArea());
			this.getPlotArea().revalidate();
			
		}else
			FigurePriorityUtil.makeCursorAsPriority(getPlotArea());
		
	}

	/**
	 * Without a custom image the default icon is loaded on every call.
	 */
	private Image getTriggerFlagImage() {
		if( customTriggerFlagImage == null )
			return GraphUtil.getImageFromPath("icons/Trigger_Flag.ico");
		else
			return customTriggerFlagImage;
	}
	
	public void setTriggerFlagImage(Image image){
		customTriggerFlagImage = image;
	}
	
	/**
	 * With no flag present this only clears the field.
	 */
	public void clearTriggerFlag(){
		if( flagIndicator != null){
			this.getPlotArea().remove(flagIndicator);
			this.getPlotArea().revalidate();
		}
		flagIndicator = null;
	}
	
	/**
	 * The result is the list's add result. Nothing checks for duplicates, so the same annotation
	 * can be added twice.
	 */
	public boolean addCursorAnnotation(CursorAnnotation cursorAnnotation) {
		boolean result = cursorList.add(cursorAnnotation);
		getPlotArea().add(cursorAnnotation);
		this.getPlotArea().revalidate();
		
		for (ICursorListener cursorListener : cursorListeners) {
			cursorListener.cursorAdded(cursorAnnotation);
		}
		
		return result;
	}

	/**
	 * The annotation is detached from both axes' listeners so it stops following range changes;
	 * cursor listeners hear of it only when it was in the list.
	 */
	public boolean removeCursorAnnotation(CursorAnnotation cursorAnnotation) {
		boolean result = cursorList.remove(cursorAnnotation);
		if( result){	
			cursorAnnotation.getXAxis().removeListenr(cursorAnnotation);
			cursorAnnotation.getYAxis().removeListenr(cursorAnnotation);
			getPlotArea().remove(cursorAnnotation);
			this.revalidate();
			
			for (ICursorListener cursorListener : cursorListeners) {
				cursorListener.cursorRemove(cursorAnnotation);
			}
			
			return result;
		}
		
		return result;
	} 
	
	/**
	 * The loop runs over a copy because removeCursorAnnotation removes entries from cursorList.
	 */
	public void clearCursorAnnotation(){
		logger.info("Clear Cursor Annotation");
		
		List<CursorAnnotation > tempCursorList = new ArrayList<CursorAnnotation>(cursorList);
		
		for (CursorAnnotation cursorAnnotation : tempCursorList) {
			removeCursorAnnotation(cursorAnnotation); 
		}
		
		tempCursorList.clear();
		logger.info("cursorList annotation  size="+ cursorList.size());
	} 


	/**
	 * The getters below return the live lists, not copies.
	 */
	public List<ThresholdAnnotation> getThresholdList() {
		return thresholdList;
	}
	
	public List<CursorAnnotation> getCursorList() {
		return cursorList;
	}
	
	public List<MarkerAnnotation> getMarkerList() {
		return markerList;
	}
	
	public List<BoundaryAnnotation> getBoundaryList() {
		return boundaryList;
	}
 
	public GraphState getGraphState() {
		return graphState;
	}
 
	public void setGraphState(GraphState graphState) {
		this.graphState = graphState;
	}
	
	public Axis getLiveXAxis() {
		return liveXAxis;
	}
	
	public void setLiveXAxis(Axis liveXAxis) {
		this.liveXAxis = liveXAxis;
	}
	
	public AxisSetupComponent getAxisSetupComponent() {
		return axisSetupComponent;
	}

	/**
	 * Linking the marker to this graph comes before it is added at the end of the children, i.e.
	 * on top of everything drawn so far.
	 */
	public void addMarkerAnnotation(MarkerAnnotation markerAnnotation) {
		markerList.add(markerAnnotation);
		markerAnnotation.setxyGraph(this);
		this.getPlotArea().add(markerAnnotation,this.getPlotArea().getChildren().size());
		
		if( markerAnnotation.isVisible() )
			markerAnnotation.setBounds(this.getPlotArea().getClientArea());
		
		this.getPlotArea().revalidate();
	}
	
	/**
	 * As with thresholds, only a listed marker is removed from the plot area.
	 */
	public void removeMarkerAnnotation(MarkerAnnotation markerAnnotation) {
		boolean result = markerList.remove(markerAnnotation);
		if( result ){		
			this.getPlotArea().remove(markerAnnotation);
			this.revalidate();
		}
	} 
	
	public void clearMarkerAnnotation(){
		logger.info("Clear Marker Annotation");
		
		
		for (MarkerAnnotation markerAnnotation : markerList) {
			this.getPlotArea().remove(markerAnnotation);
			this.revalidate();
		}
		
		this.markerList.clear();
		logger.info("Marker annotation list size="+ markerList.size());
	}
	
	public PlotAreaMouseListener getPlotAreaMouseListener() {
		return plotAreaMouseListener;
	}

	private void doGraphLookAndFeel(){
		this.getPlotArea().setBorder(new LineBorder(ColorConstants.gray,1));
	}
	
	public void clearDataLineList() {
		
		// A line that fails to dispose is logged and the rest are still disposed. The list is
		// cleared either way, and dataLinesById is left as it is.
		for (IDataLine line : dataLineList) {
			try {
				line.dispose();
			} catch (Exception e) {
				logger.error("Failed to dispose DataLine");
			}
		}
		
		synchronized (dataLineList) {
			dataLineList.clear();
		}
	}
	
	
	
	
	/**
	 * Scans the list rather than dataLinesById; the last line whose id equals the argument wins,
	 * and null means no match.
	 */
	public IDataLine getDataLineByID(Object id){
		IDataLine iDataLine = null;
		
		for (IDataLine line : dataLineList) {
			if( line.getDataLineID().equals(id) )
				iDataLine = line;
		}
		
		return iDataLine;
	}

	

	
	
	public void clearGraph() {
		
		// The snapshot is handed to dataLineClear listeners after the live list has been emptied.
		List<IDataLine> tempDataLine = new ArrayList<IDataLine>(dataLineList);
		
		// For each line the trace is detached first, then its axes: a primary axis is reset to the
		// default, any other axis is removed if still present.
		for (IDataLine dLine : dataLineList) {
			Axis yAxis = dLine.getyAxis() ;
			Axis xAxis = dLine.getxAxis();
			
			cleanDataLine(dLine);
			
			/** Reset x axis */
			if( xAxis == primaryXAxis )
				primaryXAxisReset();	
			else
				if( this.getXAxisList().contains(xAxis) )
					this.removeAxis(xAxis);
					  	
			/** Reset y axis */
			if( yAxis == primaryYAxis )
				primaryYAxisReset();	
			else
				if( this.getYAxisList().contains(yAxis) )
					this.removeAxis(yAxis);
				
		}
		
		// getDataLineList returns the live list, so this clears dataLineList itself.
		getDataLineList().clear();
		dataLinesById.clear();
	  
	 	this.setGraphState(GraphState.NORMAL);
	 	
	 	// No line is left, so no live axis remains.
	 	liveXAxis = null;
		
		for (IGraphListener graphListener : graphListeners) 
			graphListener.dataLineClear(tempDataLine);
	 	
	 	// Annotations go only after listeners have seen the cleared lines.
	 	this.clearCursorAnnotation();
		this.clearMarkerAnnotation(); 
		this.clearThresholdAnnotation();
		
		initializedXAxisList.clear();
		initializedYAxisList.clear();
		
		// A final pass removes every axis that is neither default axis, including ones that
		// carried no line.
		List<Axis> axisList = getAxisList();
		
		for (Axis axis : axisList) {
			if( axis == defaultXAxis || axis == defaultYAxis)
				continue;
			
			removeAxis(axis);
		}
		
	}
	
	
	
	/**
	 * Makes the default x axis primary again with range 0 to 100, no date formatting and pattern
	 * "####".
	 */
	private void primaryXAxisReset() {
		
		primaryXAxis = defaultXAxis;
		
			
		primaryXAxis.setVisible(true);
		primaryXAxis.setTitle(GraphMessages.XAxisDefaultTitle);
		
		primaryXAxis.setRange(new Range(0.0d,100.0d));
		primaryXAxis.setDateEnabled(false);
		primaryXAxis.setFormatPattern("####");
	}	
		
	private void primaryYAxisReset() {
			
			
		// Same reset for Y; a client axis also loses its text-table values.
		primaryYAxis = defaultYAxis;
		primaryYAxis.setVisible(true);
		primaryYAxis.setTickLableSide(AbstractScale.LabelSide.Primary);
		if( primaryYAxis instanceof AxisExtnClient1)
			((AxisExtnClient1) primaryYAxis).setTextTableValues(null);
		primaryYAxis.setTitle(GraphMessages.YAxisDefaultTitle);
		primaryYAxis.setRange(new Range(0.0d,100.0d));
		primaryYAxis.setFormatPattern("####");
	}	
		
	public void rearrangePlotFigures(Trace trace){
		FigurePriorityUtil.makeTriggerAsPriority(trace,getPlotArea());
	}

	/**
	 * The trace is taken off both axes' trace lists and listener lists before it leaves the graph,
	 * so no axis keeps repainting a removed trace. The handler field is used directly; the
	 * constructor has already created it through getAction.
	 */
	private void cleanDataLine(IDataLine pDataLine) {
		
		Trace trace = pDataLine.getTrace();
		pDataLine.getyAxis().removeTrace(trace);
		pDataLine.getxAxis().removeTrace(trace);
		
		pDataLine.getyAxis().removeListenr(trace);
		pDataLine.getxAxis().removeListenr(trace);
		
		removeTrace(pDataLine.getTrace());
		pDataLine.clearCache();
		pDataLine.getGraphDataProvider().clearTrace();
    	graphActionHandler.removeBoundaryLine(pDataLine);
    	pDataLine.dispose();
 
	}

	/**
	 * Synchronized on the graph. The line is unmapped and cleaned, removed from the list and its
	 * vertical line taken off the plot area, and listeners are told before any axis bookkeeping.
	 */
	public synchronized void removeDataLine(IDataLine pDataLine) {
		
		dataLinesById.remove(pDataLine.getDataLineID());
		cleanDataLine(pDataLine);
		
		synchronized (dataLineList) {
			this.dataLineList.remove(pDataLine);
		}
	    this.getPlotArea().remove(pDataLine.getDatalineVerticalLine());
	    
	    for ( IGraphListener listener : graphListeners) 
	    	listener.dataLineRemove(pDataLine);
		
	    // When the last visible line goes, both primary axes are reset and all cursors, markers
	    // and thresholds are cleared.
	    if( getVisibleDataLines().isEmpty() ){
	    	primaryXAxisReset();
	    	primaryYAxisReset();
	    	
	    	this.setGraphState(GraphState.NORMAL);
			this.clearCursorAnnotation();
			this.clearMarkerAnnotation();
			this.clearThresholdAnnotation();
	    }
	    
	    // An axis is removed only when no remaining line, visible or not, still uses it (by
	    // identity).
	    boolean xExist = false, yExist = false ;
	    
	    boolean liveAxisExist = false;

		for (IDataLine dl : getDataLineList()) 
		{
			if( dl.getxAxis() == pDataLine.getxAxis() )
				xExist = true;				
			
			
			if( dl.getyAxis() == pDataLine.getyAxis() )
				yExist = true;
			
		}
		
		if( ! liveAxisExist )
			liveXAxis = null;
		 
			

		if( ! xExist )
			this.removeAxis(pDataLine.getxAxis());
		
		if( ! yExist )
			this.removeAxis(pDataLine.getyAxis());
		
		// The saved entry is dropped so applyGraphStateUIModel will not apply it to a later line
		// with the same id.
		removeFromGraphState(pDataLine.getDataLineID().toString());
		
		// Primary axes and vertical lines are recomputed only when the removed line was visible.
		if( pDataLine.isVisible() )
			fixAxisOrder();
		
		// If the live axis was removed, the x axis of the first remaining live line in list order
		// takes its place, or null when none is live.
		if( ! getXAxisList().contains(liveXAxis) ){
			liveXAxis = null;
			for (IDataLine dl : getDataLineList()) 
			{
				if( dl.getDataLineState() == DataLineState.LIVE )
				{
					liveXAxis = dl.getxAxis();
					break;
				}
			}
		}
	}

	

	/**
	 * Only forwards to graph listeners; the graph itself does not change.
	 */
	public void updateDataLine(IDataLine dataLine) {
		for (IGraphListener graphListener : graphListeners)
			graphListener.updateDataLine(dataLine);
	}
 
	public static void setStartTime(long startTimeValue) {
		startTime = startTimeValue;
	}
	
	public static long getStartTime() {
		return startTime;
	}

	public void setDataLineVisibleState(IDataLine pDataLine, boolean visible) {
		
		if( visible )
			showDataLine(pDataLine);
		else
			hideDataLine(pDataLine);
	}

	/**
	 * Synchronized on the graph. The first visible line hides both default axes, its axes are
	 * marked initialized, and its x range is set while it is still invisible.
	 */
	private synchronized void showDataLine(IDataLine pDataLine) {
		
		Axis xAxis = pDataLine.getxAxis();
		Axis yAxis = pDataLine.getyAxis();
		
		if( getVisibleDataLines().isEmpty() ){
			defaultXAxis.setVisible(false);
			defaultYAxis.setVisible(false);
		}
		
		if( ! initializedXAxisList.contains(xAxis) )
			initializedXAxisList.add(xAxis);
		
		if( ! initializedYAxisList.contains(yAxis) )
			initializedYAxisList.add(yAxis);
			
		// This runs before setVisible(true), so synchronizeXAxis does not count the line itself as
		// a visible line already on the axis.
		synchronizeXAxis(pDataLine);
		pDataLine.setVisible(true);
		
		for ( IGraphListener listener : graphListeners)
			listener.dataLineEnable(pDataLine);
	}
	
	
	/**
	 * Synchronize x axis. The range is kept as it is when a visible
	 * data line already uses the same x axis.
	 *
	 * @param pDataLine the data line
	 */
	private void synchronizeXAxis( IDataLine pDataLine) {
		
		for (IDataLine dl : getVisibleDataLines()) 
			if( dl.getxAxis() == pDataLine.getxAxis() )
				return;
		
		// The range comes from getRange; a live line then claims the live axis if none is set.
		Range range = getRange(pDataLine);
		pDataLine.getxAxis().setRange(range);
		
		if( liveXAxis == null && pDataLine.getDataLineState() == DataLineState.LIVE )
			liveXAxis = pDataLine.getxAxis();
	}
		
	/**
	 * Gets the range.
	 *
	 * @param dataLine the data line
	 * @return the range
	 */
	private Range getRange(IDataLine dataLine) {
		
		// Existing trace data keeps the axis's current range; otherwise the range spans the first
		// to the last raw sample. For example, samples at x=1000 and x=61000 give a span of 60000,
		// below 180000, so the result widens to 1000..181000. With no data at all, the live
		// three-minute range is used.
		SequencialBufferDataProvider dataProvider = dataLine.getGraphDataProvider();
		
		Range range = null;
		
		if( dataProvider.getTraceData().size() > 0 ){
			range = dataLine.getxAxis().getRange();
		}else if( dataProvider.getTrueData().size() > 0 ){
			range = new Range(dataProvider.getTrueData().getFirst().getXValue(),dataProvider.getTrueData().getLast().getXValue());
		}
		
		if( range == null ){
			range = getLiveRange();
		}else if( (range.getUpper() - range.getLower()) < 180000 ){
			range = new Range(range.getLower(),range.getLower()+180000);
		}
		
		return range;
	}
	
	/**
	 * Gets a three minute range starting at the current time.
	 *
	 * @return the live range
	 */
	private Range getLiveRange( ) {
		
  	    Double xValueFirst ,xValueLast;
  	  xValueFirst = (double) System.currentTimeMillis();
		// 60 * 1000 * 3 = 180000 ms, the same 180000 minimum span getRange applies.
		xValueLast = xValueFirst + ( 60 * 1000L * 3);
  	
		return new Range(xValueFirst,xValueLast);
	}
	

	/**
	 * Synchronized on the graph. The line is made invisible first so that the emptiness check
	 * below no longer counts it.
	 */
	private synchronized void hideDataLine(IDataLine pDataLine) {
	
		pDataLine.setVisible(false);
		
		if( getVisibleDataLines().isEmpty() ){
			primaryXAxisReset();
			primaryYAxisReset();
		}
		
		for ( IGraphListener listener : graphListeners)
			listener.dataLineDisable(pDataLine);
	} 
	
	
	/**
	 * Fix x axis order.
	 */
	private void fixXAxisOrder( ){
		
		// Each visible x axis becomes primary in list order, stopping at the first one whose first
		// visible line is live. Example: axes A (static), B (live), C all visible gives B; with no
		// live line at all, the last visible axis, C, stays primary.
		for (Axis axis : getXAxisList()) 
		{
			if( axis.isVisible() ){
				
				primaryXAxis = axis;
				
				IDataLine currentDataLine = null;
				
				for (IDataLine dl : getVisibleDataLines()) {
					if( dl.getxAxis().equals(axis)){
						currentDataLine = dl;
						break;
					}
				}
				
				if( currentDataLine != null && currentDataLine.getDataLineState() == DataLineState.LIVE )
					break;
			}
		}
		
		if( primaryXAxis == null )
			primaryXAxis = defaultXAxis;
		
	} 
	
	/**
	 * Fix y axis order.
	 */
	private void fixYAxisOrder( ){
		
		// Every Y axis is moved to the secondary side. Primary goes to the first visible Y axis
		// that has a visible line on the primary x axis, else the first visible Y axis, else the
		// default.
		Axis firstVisibleYAxis = null, pYAxis = null;
		
		for (Axis axis : getYAxisList()) 
		{	
			axis.setTickLableSide(AbstractScale.LabelSide.Secondary);
			
			if( firstVisibleYAxis == null && axis.isVisible())
				firstVisibleYAxis = axis;
		
			if( axis.isVisible() && pYAxis == null) 
			{
				for (IDataLine dl : getVisibleDataLines()) {
					// Depends on primaryXAxis, which is why fixXAxisOrder must run first.
					if( dl.getyAxis().equals(axis) && dl.getxAxis().equals(primaryXAxis) ){
						pYAxis = axis;
						break;
					}
				}
			}
		}
		
		if( pYAxis == null ){
			
			if(firstVisibleYAxis == null)
				firstVisibleYAxis = defaultYAxis;
			
			pYAxis = firstVisibleYAxis;
		}
		
		primaryYAxis = pYAxis ;
		primaryYAxis.setTickLableSide(AbstractScale.LabelSide.Primary);
		
	}
	
	private void fixVerticalLines() {
				
		boolean verticalLineVisible = false;
		
		for (IDataLine dl : getDataLineList()) 
		{
			
			// Only the first visible live line on both primary axes, in list order, gets a
			// vertical line. Every visible non-live line gets one, and all other lines have theirs
			// hidden.
			if ( ! verticalLineVisible && ( dl.getyAxis().equals(primaryYAxis) && dl.getxAxis().equals(primaryXAxis) && dl.isVisible() && dl.getDataLineState() == DataLineState.LIVE)) {
				dl.setVerticalLineVisible(true);
				verticalLineVisible = true;
			} else if ( dl.isVisible() && dl.getDataLineState() != DataLineState.LIVE) {
				dl.setVerticalLineVisible(true);
			} else {
				dl.setVerticalLineVisible(false);
			}

		}
		
		
	}
	
	/**
	 * Fix axis order.
	 */
	public void fixAxisOrder( ){
		// X before Y because the Y choice reads primaryXAxis, and vertical lines last because they
		// read both primary axes.
		fixXAxisOrder();
		fixYAxisOrder();
		fixVerticalLines();
	}
	
	
	
	
	private int getVisibleDataLineCount(){
		
		int count = 0;
		
		for (IDataLine dataLine : dataLineList) 
			if( dataLine.isVisible())
				count++;
		
		return count;
	}
	
	/**
	 * True when some other visible line uses the very same x axis object; the line passed in is
	 * never counted.
	 */
	public boolean isXAxisOnDataLines(IDataLine pDataLine) {
		
		boolean present = false;
		
		for (IDataLine dataLine : dataLineList) 
		{
			if( pDataLine != dataLine && dataLine.isVisible())
			{
				Axis xAxis = dataLine.getxAxis();
				
				if( xAxis == pDataLine.getxAxis() )
				{
					present = true;
					break;
				}
			}
		}
		
		return present;
	}

	@Override
	public boolean removeAxis(Axis axis) {
		
		// Extra bookkeeping happens only when the superclass actually removed the axis.
		boolean removed = super.removeAxis(axis);
		
		if( removed ){
			if( axis.isYAxis() ){
				initializedYAxisList.remove(axis);
				
				// AxisExtn Y axes are renumbered to their list position. Removing A from [default,
				// A, B] gives B index 1.
				for(int i=0;i<getYAxisList().size();i++){
					
					if( getYAxisList().get(i) instanceof AxisExtn ){
						
						((AxisExtn)getYAxisList().get(i)).setIndex(i);
					}
				}
				
			}else
				initializedXAxisList.remove(axis);
		}
		
		return removed;
	}
	
	/**
	 * Same test as isXAxisOnDataLines, for the y axis.
	 */
	public boolean isYAxisOnDataLines(IDataLine pDataLine) {
		
		boolean present = false;
		
		for (IDataLine dataLine : dataLineList) 
		{
			if( pDataLine != dataLine && dataLine.isVisible())
			{
				Axis yAxis = dataLine.getyAxis();
				
				if( yAxis == pDataLine.getyAxis() )
				{
					present = true;
					break;
				}
			}
		}
		
		return present;
	}
 

	public void clearAllBoundaries() {
		
		for ( BoundaryAnnotation boundaryAnnotation : boundaryList)
		{
			// Each boundary is assumed to belong to a DataLine; it is detached from that line's
			// axes and the plot area, and the line's boundary flag is reset.
			DataLine dataLine = (DataLine) boundaryAnnotation.getDataLine();
			dataLine.getxAxis().removeListenr(boundaryAnnotation);
			dataLine.getyAxis().removeListenr(boundaryAnnotation);
			getPlotArea().remove(boundaryAnnotation);

			if( dataLine.isBoundaryLineContains() ){
				dataLine.setBoundaryLineContains(false);
			}
		}
		 

		// The list is cleared only after the loop has finished iterating it.
		boundaryList.clear();
	}
	
	
	public Canvas getCanvas() {
		return canvas;
	}
	
	public void addCursorListener(ICursorListener cursorListener){
		cursorListeners.add(cursorListener);
	}
	
	public void removeCursorListener(ICursorListener cursorListener){
		cursorListeners.remove(cursorListener);
	}
	
	public List<ICursorListener> getCursorListeners(){
		// Read-only view over the live listener list.
		return Collections.unmodifiableList(cursorListeners);
	}
	public boolean isAllCSVDataLines(){
		
		int count = 0;
		
		for (IDataLine dataLine : dataLineList) {
				if( dataLine.getDataLineState() == DataLineState.IMPORTCSV)
					count ++;
		}
		
		// An empty graph gives false; the result is true only when there is at least one line and
		// each line is an imported CSV line.
		if( count > 0 && count == dataLineList.size())
			return true;
		
		return false;
	}
	
	public void addGraphListener(IGraphListener graphListener){
		graphListeners.add(graphListener);
	}
	
	public void removeGraphListener(IGraphListener graphListener){
		graphListeners.remove(graphListener);
	}
	
	public void clearGraphListener(){
		graphListeners.clear();
	}

	
	/**
	 * Sets the primary x axis property.
	 *
	 * @param xAxis the new primary x axis property
	 */
	public void setPrimaryXAxisProperty(Axis xAxis, boolean isXAxisTime){
		// Styled the same way as a secondary x axis.
		setXAxisProperty(xAxis,isXAxisTime);
	}
	
	/**
	 * Sets the secondary x axis property.
	 *
	 * @param xAxis the new secondary x axis property
	 */
	public void setSecondaryXAxisProperty(Axis xAxis, boolean isXAxisTime){
		setXAxisProperty(xAxis, isXAxisTime);
	}
	
	
	/**
	 * Time axes get date formatting with millisecond pattern HH:mm:ss.SSS; other axes keep their
	 * format, and every x axis gets the same threshold and gray color.
	 */
	private void setXAxisProperty(Axis xAxis, boolean isXAxisTime) {
		if( isXAxisTime ) {
			xAxis.setDateEnabled(true);
			xAxis.setFormatPattern("HH:mm:ss.SSS");
		} 
		
		xAxis.setAutoScaleThreshold(0.0001);
		xAxis.setForegroundColor(ColorConstants.gray);		
	}

	/**
	 * Sets the primary y axis property.
	 *
	 * @param yAxis the new primary y axis property
	 */
	public void setPrimaryYAxisProperty(Axis yAxis){
		yAxis.setTickLableSide(AbstractScale.LabelSide.Primary); 
		yAxis.setForegroundColor(ColorConstants.gray);
	 }
	
	/**
	 * Sets the secondary y axis property.
	 *
	 * @param yAxis the new secondary y axis property
	 */
	public void setSecondaryYAxisProperty(Axis yAxis){
		yAxis.setTickLableSide(AbstractScale.LabelSide.Secondary); 
		yAxis.setForegroundColor(ColorConstants.gray);
		// Copies the current primary Y axis's auto-scale threshold.
		yAxis.setAutoScaleThreshold(primaryYAxis.getAutoScaleThreshold());
		
	}
	
	/**
	 * Gets the y axis by title.
	 *
	 * @param title the title
	 * @return the y axis by title
	 */
	public Axis getYAxisByTitle(String title){
		
		// First axis with an exactly equal title, or null.
		Axis axisFound = null;
		
		for (Axis yAxis : getYAxisList()) {
			if( yAxis.getTitle().equals(title)){
				axisFound = yAxis;
				break;
			}
		}
		
		return axisFound;
	}
	
	public Axis getXAxisByTitle(String title){
		
		// First x axis with an exactly equal title, or null.
		Axis axisFound = null;
		
		for (Axis xAxis : getXAxisList()) {
			if( xAxis.getTitle().equals(title)){
				axisFound = xAxis;
				break;
			}
		}
		
		return axisFound;
	}

	public void setAxisSetupComponent(AxisSetupComponent axisSetupComponent) {
		this.axisSetupComponent = axisSetupComponent;
	}

	
	/**
	 * One bean per Y axis except the default one, in the order of the Y axis list.
	 */
	public List<AxisDetailBean> createAxisDetailBean() {
		
		List< AxisDetailBean> axisDetailBeans = new ArrayList<AxisDetailBean>();
		
		for (Axis yAxis : getYAxisList()) {
			
			if( yAxis == defaultYAxis )
				continue;
			
			AxisDetailBean axisDetailBean = getAxisDetailBean(yAxis);
			axisDetailBeans.add(axisDetailBean);
		}
		
		
		return axisDetailBeans;
	}

	private AxisDetailBean getAxisDetailBean(Axis yAxis) {
		// Holds the axis title and range and every line on the axis, hidden ones included.
		AxisDetailBean axisDetailBean = new  AxisDetailBean(yAxis.getTitle(), yAxis.getRange());
		
		List<IDataLine> dataLines = new ArrayList<IDataLine>();
		
		for (IDataLine dl : getDataLineList()) {
			
			if( dl.getyAxis() == yAxis )
				dataLines.add(dl);
		}
		
		axisDetailBean.setDataLines(dataLines);
		
		return axisDetailBean;
	}

	private List<IDataLine> getVisibleDataLinesFromYAxis(Axis yAxis) {
		
		// Only visible lines whose y axis is this exact object.
		List<IDataLine> dataLines = new ArrayList<IDataLine>();
		
		for (IDataLine iDataLine : getDataLineList()) {
			
			if(  iDataLine.isVisible() && iDataLine.getyAxis() == yAxis )
				dataLines.add(iDataLine);
		}
		
		return dataLines;
	}
	
	
	public List<IDataLine> getVisibleDataLines() {
		
		// Builds a new list on each call, so callers may modify it freely.
		List<IDataLine> dataLines = new ArrayList<IDataLine>();
		
		for (IDataLine iDataLine : getDataLineList()) {
			
			if( iDataLine.isVisible())
				dataLines.add(iDataLine);
		}
		
		return dataLines;
	}
	
	
	public List<IDataLine> getVisibleDataLinesByXAxis(Axis xAxis)
	{
		// Visible lines whose x axis is this exact object.
		List<IDataLine> visibleDataLines = getVisibleDataLines();
		List<IDataLine> visibleDataLinesByXAxis = new ArrayList<IDataLine>();
		for (IDataLine iDataLine : visibleDataLines) 
		{
			if(iDataLine.getxAxis()==xAxis)
			{
				visibleDataLinesByXAxis.add(iDataLine);
			}
		}
		return visibleDataLinesByXAxis;
	}


	@Override
	protected void layout() {
		
		try {
			
			// With client axes and more than one Y axis, the axes off the primary side are taken
			// out of the list while the superclass lays out, then appended again, so they end up
			// after the primary-side axes.
			List<Axis> nonPrimaryYAxes = new ArrayList<Axis>();
			
			if(enableClinetRequestAxis)
			{
				if(getYAxisList().size()>1)
				{
					for (Axis axis : getYAxisList()) 
					{
						if(axis.getTickLablesSide()!=AbstractScale.LabelSide.Primary)
						{
							nonPrimaryYAxes.add(axis);
						}
					}
					getYAxisList().removeAll(nonPrimaryYAxes);
				}
				super.layout();
				if(!nonPrimaryYAxes.isEmpty())
				{
					getYAxisList().addAll(nonPrimaryYAxes);
				}
			}
			else
			{
				super.layout(); 
			}
			
			
		} catch (Exception e) {
			// Layout failures are printed and swallowed, so one failing pass does not propagate
			// out of layout.
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void paintFigure(Graphics graphics) {
		
		// The base graph paints first; the subtitle is then drawn one pixel in from the left edge
		// and 8 pixels below the top of the primary x axis, in that axis's color.
		super.paintFigure(graphics);
		
		
		if(enableClinetRequestAxis)
		{
			int xPosition = bounds.x  +1;
			int yValue = primaryXAxis.getBounds().y + 8;
			
			Color backUp = graphics.getForegroundColor();
			graphics.setForegroundColor(primaryXAxis.getForegroundColor()); 
			graphics.drawText(subTiTle , xPosition, yValue);
			// Restores the earlier foreground color so later painting is unaffected.
			graphics.setForegroundColor(backUp);
		}
	}
	 
	/**
	 * Rebuilds the live Y axis list as the default axis followed by axes matched by bean title in
	 * bean order, first match winning; an axis that no bean names is left out of the list.
	 */
	public void rearrangeYAxisOrder(List<AxisDetailBean> axisBeans) {
		
		List<Axis> axisList = getYAxisList();
		List<Axis> temp = new ArrayList<Axis>(axisList);
		
		axisList.clear();
		axisList.add(defaultYAxis);
		
		for (AxisDetailBean axisDetailBean : axisBeans) {
			
			for (Axis ax : temp) {
				if(ax.getTitle().equals(axisDetailBean.getAxisTitle()))
				{
					axisList.add(ax);
					break;
				}
			}
		}
		
		// Primary axes and annotation order are recomputed for the new order.
		fixAxisOrder();
		reOrderAnnotaions();
	}

	public void reOrderAnnotaions() {
		
		// Removing and re-adding each annotation moves it to the end of the children: cursors,
		// then markers, then thresholds, so thresholds paint topmost.
		for (CursorAnnotation cursorAnnotation : getCursorList()) {
			getPlotArea().getChildren().remove(cursorAnnotation);
			getPlotArea().add(cursorAnnotation);
		}
		
		for (MarkerAnnotation markerAnnotatiion : markerList) {
			getPlotArea().getChildren().remove(markerAnnotatiion);
			getPlotArea().add(markerAnnotatiion,getPlotArea().getChildren().size());
		}
		
		for (ThresholdAnnotation threshAnnotation : getThresholdList()) {
			getPlotArea().getChildren().remove(threshAnnotation);
			getPlotArea().add(threshAnnotation);
		}
	}
	
	public void repaintTheScreen() {
		super.repaint();
	}
	public void layoutComponent(){
		repaint();
	}
	
	public GraphDetailComposite getGraphDetailCom() {
		return graphDetailCom;
	}
	
	public void setGraphDetailCom(GraphDetailComposite graphDetailCom) {
		this.graphDetailCom = graphDetailCom;
	}

	public void setGraphStateUIModel(GraphStateUIModel graphStateUIModel) {		
		// The graph is cleared first, so lines added afterwards are the ones the new state is
		// applied to; a null model only clears.
		clearGraph();
		this.graphStateUIModel = graphStateUIModel;
		if( this.graphStateUIModel == null ){
			return;
		}
		synchronized (graphStateUIModel) {
			Map<DataLineState, Boolean> dataLineStateMap = this.graphStateUIModel. getDataLineStateMap();
			// The saved line-state map goes to the axis setup component only when both exist.
			if( dataLineStateMap != null && this.axisSetupComponent != null){
				this.axisSetupComponent.setLineStateMap(dataLineStateMap);
			}
		}
	}
	
	/**
	 * Returns false when there is no model or no saved entry for the line. Otherwise it applies
	 * the line settings, the states of its initialized axes and then its markers.
	 */
	public boolean applyGraphStateUIModel(IDataLine dataLine) {
		if( graphStateUIModel == null){
			return false;
		}
		
		synchronized (graphStateUIModel ) {
			
			
			// Saved lines are matched by the text of their id.
			GraphStateDataLineModel graphStateDataLineModel = getGraphStateDataLineModel(dataLine.getDataLineID().toString());
			if( graphStateDataLineModel == null ){
				return false;
			}
			
			applyDataLineSettings(graphStateDataLineModel,dataLine);
			
			// The saved state of the line's axes comes back once the axes are initialized.
			Axis xAxis = getXAxisByTitle(graphStateDataLineModel.getxAxisTitle());
			Axis yAxis = getYAxisByTitle(graphStateDataLineModel.getyAxisTitle());
			// A title that matches no axis gives null here, and the contains check then skips
			// restoring.
			if( graphStateUIModel.getxAxis() != null && initializedXAxisList.contains(xAxis) ){
				applyXAxisState(xAxis, getGraphStateXAxis(xAxis.getTitle()));
			}
			if( graphStateUIModel.getyAxis() != null && initializedYAxisList.contains(yAxis) ){
				GraphStateAxis yAxisState = getGraphStateYAxis(yAxis.getTitle());
				if( yAxisState != null ){
					applyAxisState(yAxis, yAxisState.getLowerRange(), yAxisState.getUpperRange(), yAxisState.isLogScale(), yAxisState.isAutoFormat());
				}
			}
			applyDataLineMarker(graphStateDataLineModel,dataLine);
			
		}
		
		
		// Display.getCurrent is used, so this has to run on the UI thread; the reordering waits
		// until the current event finishes, after the markers are in place.
		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				reOrderAnnotaions();
				
			}
		});
	
		this.axisSetupComponent.updateComponent();
		return true;
	}
	
	/**
	 * Range, log scale and auto format of the X axis, and the cursors and thresholds saved under
	 * it. The saved cursors and thresholds replace the current ones, so a second line on the same
	 * axis restores them once.
	 */
	private void applyXAxisState(Axis xAxis, GraphStateXAxis xAxisState) {
		if( xAxisState == null ){
			return;
		}
		// The range is set before the annotations are restored.
		applyAxisState(xAxis, xAxisState.getLowerRange(), xAxisState.getUpperRange(), xAxisState.isLogScale(), xAxisState.isAutoFormat());
		// Annotations take their values from pixel positions, so the axes are laid out first.
		revalidate();
		getUpdateManager().performValidation();
		if( xAxisState.getCursors() != null ){
			clearCursorAnnotation();
			for (GraphStateAnnotation annotation : xAxisState.getCursors()) {
				addCursorAnnotation(applyAnnotationState(new CursorAnnotation(annotation.getName(), this), annotation));
			}
		}
		if( xAxisState.getThresholds() != null ){
			clearThresholdAnnotation();
			for (GraphStateAnnotation annotation : xAxisState.getThresholds()) {
				addThresholdAnnotation(applyAnnotationState(new ThresholdAnnotation(annotation.getName(), this), annotation));
			}
		}
	}

	private void applyAxisState(Axis axis, double lowerRange, double upperRange, boolean logScale, boolean autoFormat) {
		// Log scale and format are set before the range, so the range is applied under the
		// restored scale.
		axis.setLogScale(logScale);
		axis.setAutoFormat(autoFormat);
		axis.setRange(lowerRange, upperRange);
	}

	private <T extends AbstractCustomAnnotation> T applyAnnotationState(T annotation, GraphStateAnnotation annotationState) {
		// Position comes straight from the saved x and y values; font and color change only when
		// they were saved.
		annotation.setxyValue(annotationState.getxPosition(), annotationState.getyPosition(), false);
		if( annotationState.getFont() != null ){
			annotation.setFont(XYGraphMediaFactory.getInstance().getFont(annotationState.getFont().getName(), annotationState.getFont().getHeigth(), annotationState.getFont().getStyle()));
		}
		if( annotationState.getColor() != null ){
			annotation.setAnnotationColor(XYGraphMediaFactory.getInstance().getColor(annotationState.getColor().getRed(), annotationState.getColor().getGreen(), annotationState.getColor().getBlue()));
		}
		return annotation;
	}
	
	private GraphStateXAxis getGraphStateXAxis( String axisName ){
		// Lookup by exact name; null when the model has no x axis by that name.
		for (GraphStateXAxis xAxis : graphStateUIModel.getxAxis()) {
			if(axisName.equals(xAxis.getName()) ){
				return xAxis;
			}
		}
		
		return null;
	}
	
	private GraphStateAxis getGraphStateYAxis( String axisName ){
		// Same lookup for saved Y axes.
		for (GraphStateAxis yAxis : graphStateUIModel.getyAxis()) {
			if(axisName.equals(yAxis.getName()) ){
				return yAxis;
			}
		}
		
		return null;
	}
	
	private GraphStateDataLineModel getGraphStateDataLineModel(String dataLineID) {

		// A model without a line list matches nothing.
		if(graphStateUIModel.getDataLineModelList() == null ) return null;
		for (GraphStateDataLineModel graphStateDataLineModel : graphStateUIModel.getDataLineModelList()) {
			if( dataLineID.equals(graphStateDataLineModel.getDataLineId()) ){
				return graphStateDataLineModel;
			}
		}
		
		
		return null;
	}
	
	private void removeFromGraphState( String dataLineID ){
		
		// No model, or no line list, means there is nothing to remove.
		if( graphStateUIModel == null || graphStateUIModel.getDataLineModelList() == null ) return;
		
		synchronized (graphStateUIModel) {
			GraphStateDataLineModel graphStateDataLineModelToRemove = null;
			// Only the first entry with a matching id is removed.
			for (GraphStateDataLineModel graphStateDataLineModel : graphStateUIModel.getDataLineModelList()) {
				if( dataLineID.equals(graphStateDataLineModel.getDataLineId()) ){
					graphStateDataLineModelToRemove = graphStateDataLineModel;
					break;
				}
			}
			
			if(graphStateDataLineModelToRemove != null  ){
				graphStateUIModel.getDataLineModelList().remove( graphStateDataLineModelToRemove);
			}
			
		}
	}

	private void applyDataLineSettings(GraphStateDataLineModel graphStateDataLineModel, IDataLine dataLine) {

		if( graphStateDataLineModel.getColor() != null){
			
			dataLine.getTrace().setTraceColor(XYGraphMediaFactory.getInstance().getColor(graphStateDataLineModel.getColor().getRed(), graphStateDataLineModel.getColor().getGreen() ,graphStateDataLineModel.getColor().getBlue()));
		
		}
		
		// Point size follows line width times four: a saved width of 2 gives points of size 8.
		dataLine.getTrace().setPointStyle(graphStateDataLineModel.getPointStyle());
		dataLine.getTrace().setTraceType(graphStateDataLineModel.getTraceType());
		int traceLineWidth = graphStateDataLineModel.getLineWidth();
		dataLine.getTrace().setLineWidth(traceLineWidth);
		dataLine.getTrace().setPointSize(traceLineWidth * 4);
		

		((DataLine )dataLine).setBoundaryLineContains(graphStateDataLineModel.isBoundaryLineContains());
		
		dataLine.setXAxisTitle( graphStateDataLineModel.getxAxisTitle());
		dataLine.setYAxisTitle( graphStateDataLineModel.getyAxisTitle());
		
		// Visibility is applied before the boundary check, because only a visible line gets its
		// boundary back.
		setDataLineVisibleState(dataLine, graphStateDataLineModel.isVisible());
		
		if( dataLine.isVisible() && graphStateDataLineModel.isBoundaryLineContains() ){
			addBoundaryAnnotation(dataLine);
		}
	}
	
	private void applyDataLineMarker(GraphStateDataLineModel graphStateDataLineModel,IDataLine dataLine) {
		if( graphStateDataLineModel.getMarkers() != null) {
			for (GraphStateMarkerAnnotation annotation : graphStateDataLineModel.getMarkers()) {
										
				// Each saved marker is rebuilt on this line's trace with its saved offset and
				// snapped x value.
				MarkerAnnotation markerAnnotation = new MarkerAnnotation(annotation.getName(),dataLine.getTrace());
				markerAnnotation.setdxdy(annotation.getDx(),annotation.getDy());
				markerAnnotation.setSnappedValue(annotation.getSnappedXValue());
				
				if( annotation.getFont()  != null){
					markerAnnotation.setFont(XYGraphMediaFactory.getInstance().getFont(annotation.getFont().getName(), annotation.getFont().getHeigth(), annotation.getFont().getStyle()));
				}
				if( annotation.getColor() != null ){
					markerAnnotation.setAnnotationColor(XYGraphMediaFactory.getInstance().getColor(annotation.getColor().getRed(), annotation.getColor().getGreen() ,annotation.getColor().getBlue()));
				}
				addMarkerAnnotation(markerAnnotation);
				
				
			}
			
			
		}
	}

	public void addBoundaryAnnotation(final IDataLine dataLine) {
		// The boundary is created 100 ms later on the UI thread, through the action handler.
		Display.getDefault().timerExec(100, new Runnable() {
			public void run() {
				getAction().createBoundaryLine(dataLine);
			}
		});
	}
	
	public GraphStateUIModel getGraphStateUIModel() {
		return graphStateUIModel;
	}
	
	/**
	 * Captures each line's color, id text, axis titles, width, point style, trace type, boundary
	 * flag, visibility and the markers on its trace. It also saves the Y axis order, the range and
	 * scale of every axis, and the cursors and thresholds.
	 */
	public GraphStateUIModel createGraphStateUIModel() {
		GraphStateUIModel localGraphStateUIModel = new GraphStateUIModel();
	
		Map<DataLineState, Boolean> dataLineStateMap = this.axisSetupComponent.getLineStateMap();
		localGraphStateUIModel.setDataLineStateMap(dataLineStateMap);
		
		List<GraphStateDataLineModel> dataLineModelList = new ArrayList<GraphStateDataLineModel>();
		
		for (IDataLine dataLine : getDataLineList()) {
			 
			GraphStateColor color = new GraphStateColor();
			color.setRed(dataLine.getTraceColor().getRed());
			color.setGreen(dataLine.getTraceColor().getGreen());
			color.setBlue(dataLine.getTraceColor().getBlue());
			
			GraphStateDataLineModel model = new GraphStateDataLineModel();
			model.setColor(color);
			model.setDataLineId(dataLine.getDataLineID().toString());
			model.setxAxisTitle(dataLine.getxAxisTitle());
			model.setyAxisTitle(dataLine.getyAxisTitle());
			model.setLineWidth(dataLine.getTrace().getLineWidth());
			model.setPointStyle(dataLine.getPointStyle());
			model.setTraceType(dataLine.getTrace().getTraceType());
			model.setBoundaryLineContains(((DataLine)dataLine).isBoundaryLineContains());
			model.setVisible(dataLine.isVisible());
			
			List<GraphStateMarkerAnnotation > markerAnnotations = new ArrayList<GraphStateMarkerAnnotation>();
			
			for (MarkerAnnotation  annotation : getMarkerList()) {
				
				// Markers belong to the line whose trace they sit on.
				if( annotation.getTrace() != dataLine.getTrace())
					continue;
				
				GraphStateMarkerAnnotation xmlAnnotation = new GraphStateMarkerAnnotation();
				xmlAnnotation.setName(annotation.getName());
				// Markers are saved with their on-screen position and, when snapped to a sample,
				// that sample's x value.
				xmlAnnotation.setxPosition(annotation.getCurrentPosition().x);
				xmlAnnotation.setyPosition(annotation.getCurrentPosition().y);
				
				if(  annotation.getCurrentSnappedSample() != null  ){
					xmlAnnotation.setSnappedXValue(annotation.getCurrentSnappedSample().getXValue());
				}
				
				xmlAnnotation.setTraceID(annotation.getTrace().getName());
				xmlAnnotation.setDx(annotation.getDx());
				xmlAnnotation.setDy(annotation.getDy());
				
				GraphStateColor color1 = new GraphStateColor();
				color1.setRed(annotation.getAnnotationColor().getRed());
				color1.setGreen(annotation.getAnnotationColor().getGreen());
				color1.setBlue(annotation.getAnnotationColor().getBlue());
				
				xmlAnnotation.setColor(color1);
				
				GraphStateFont font1 = new GraphStateFont();
				// Only the first FontData entry of the font is recorded.
				font1.setName(annotation.getFont().getFontData()[0].getName());
				font1.setHeigth(annotation.getFont().getFontData()[0].getHeight());
				font1.setStyle(annotation.getFont().getFontData()[0].getStyle());
				
				xmlAnnotation.setFont(font1);
				
				markerAnnotations.add(xmlAnnotation);
			}
			
			model.setMarkers( markerAnnotations );
			
			dataLineModelList.add(model);
		}
		
		localGraphStateUIModel.setDataLineModelList(dataLineModelList);
		
		List<String> yAxisOrderList = new  ArrayList<String>();
		
		for (Axis yAxis : getYAxisList()) {
			yAxisOrderList.add(yAxis.getTitle());
		}
		
		localGraphStateUIModel.setyAxisOrderList(yAxisOrderList);
		
		List<GraphStateXAxis> xAxisLsit = new  ArrayList<GraphStateXAxis>();
		
		for (Axis xAxis : getXAxisList()) {
			
			GraphStateXAxis xmlAxis = new GraphStateXAxis();
			xmlAxis.setName(xAxis.getTitle());
			xmlAxis.setLowerRange(xAxis.getRange().getLower());
			xmlAxis.setUpperRange(xAxis.getRange().getUpper());
			xmlAxis.setLogScale(xAxis.isLogScaleEnabled());
			xmlAxis.setAutoFormat(xAxis.isAutoFormat());
			
			// Cursors and thresholds are saved only under the primary x axis, and applyXAxisState
			// restores them from whichever x axis holds them.
			if( primaryXAxis == xAxis ){
				List<GraphStateAnnotation> cursorAnnotations = new ArrayList<GraphStateAnnotation>();
				
				for (CursorAnnotation annotation : getCursorList()) {
				
					GraphStateAnnotation xmlAnnotation = new GraphStateAnnotation();
					xmlAnnotation.setName(annotation.getName());
					xmlAnnotation.setxPosition(annotation.getxValue());
					xmlAnnotation.setyPosition(annotation.getyValue());
					
					GraphStateColor color = new GraphStateColor();
					color.setRed(annotation.getAnnotationColor().getRed());
					color.setGreen(annotation.getAnnotationColor().getGreen());
					color.setBlue(annotation.getAnnotationColor().getBlue());
					
					xmlAnnotation.setColor(color);
					
					GraphStateFont font1 = new GraphStateFont();
					font1.setName(annotation.getFont().getFontData()[0].getName());
					font1.setHeigth(annotation.getFont().getFontData()[0].getHeight());
					font1.setStyle(annotation.getFont().getFontData()[0].getStyle());
					
					xmlAnnotation.setFont(font1);
					
					cursorAnnotations.add(xmlAnnotation);
				}
				
				xmlAxis.setCursors(cursorAnnotations);
				
				List<GraphStateAnnotation> thresholdAnnotations = new ArrayList<GraphStateAnnotation>();
				
				for (ThresholdAnnotation annotation : getThresholdList()) {
					
					GraphStateAnnotation xmlAnnotation = new GraphStateAnnotation();
					xmlAnnotation.setName(annotation.getName());
					xmlAnnotation.setxPosition(annotation.getxValue());
					xmlAnnotation.setyPosition(annotation.getyValue());
					
					GraphStateColor color = new GraphStateColor();
					color.setRed(annotation.getAnnotationColor().getRed());
					color.setGreen(annotation.getAnnotationColor().getGreen());
					color.setBlue(annotation.getAnnotationColor().getBlue());
					
					xmlAnnotation.setColor(color);
					
					GraphStateFont font1 = new GraphStateFont();
					font1.setName(annotation.getFont().getFontData()[0].getName());
					font1.setHeigth(annotation.getFont().getFontData()[0].getHeight());
					font1.setStyle(annotation.getFont().getFontData()[0].getStyle());
					
					xmlAnnotation.setFont(font1);
					
					thresholdAnnotations.add(xmlAnnotation);
				}
				
			xmlAxis.setThresholds(thresholdAnnotations);
			}
			
			xAxisLsit.add(xmlAxis);
		}
		
		localGraphStateUIModel.setxAxis(xAxisLsit);
		
		List<GraphStateAxis> yAxisLsit = new  ArrayList<GraphStateAxis>();
		
		for (Axis yAxis : getYAxisList()) {
			GraphStateAxis xmlAxis = new GraphStateAxis();
			xmlAxis.setName(yAxis.getTitle());
			xmlAxis.setLowerRange(yAxis.getRange().getLower());
			xmlAxis.setUpperRange(yAxis.getRange().getUpper());
			xmlAxis.setLogScale(yAxis.isLogScaleEnabled());
			xmlAxis.setAutoFormat(yAxis.isAutoFormat());
			yAxisLsit.add(xmlAxis);
		}
		
		localGraphStateUIModel.setyAxis(yAxisLsit);
		
		return localGraphStateUIModel;
	}



	public void layoutBaseComponent() {
		// Runs the base layout directly, skipping the client-axis handling of the layout override.
		super.layout();
	}

	/**
	 * At most one flag per time value; a repeated time leaves the existing flag as it is.
	 */
	public void addFlag( long time ){
		if(flagIndicatorMap == null ){
			flagIndicatorMap = new LinkedHashMap<Long, FlagIndicator>();
		}
		
		if( flagIndicatorMap.get(time) != null){
			return;
		}
		
		FlagIndicator flagIndicator = new FlagIndicator(this,getFlagImage(),getFlagColor(),time);
		getPlotArea().add(flagIndicator);
		// Cursors are raised again so the new flag does not paint over them.
		FigurePriorityUtil.makeCursorAsPriority(getPlotArea());
		flagIndicator.setBounds(getPlotArea().getClientArea());
		getPlotArea().revalidate();
		
		flagIndicatorMap.put(time, flagIndicator);
	}
	
	private Color getFlagColor() {
		return flagColor;
	}
	
	public void setFlagColor(Color color){
		this.flagColor=color;
	}
	
private Image getFlagImage() {
		
	// Without a custom image the default icon is loaded on every call.
	if( customFlagImage == null )
		return GraphUtil.getImageFromPath("icons/Trigger_Flag.ico");
	else{
		return customFlagImage;
	}
}

public void setFlagImage(Image image){
	customFlagImage = image;
}

	public void removeFlag(long time) {
		// An unknown time, or no flag ever added, does nothing.
		if( flagIndicatorMap != null && flagIndicatorMap.containsKey(time) ){
			getPlotArea().remove(flagIndicatorMap.get(time));
			getPlotArea().revalidate();
			flagIndicatorMap.remove(time);
		}
	}
	
	/**
	 * Only traces fed by a SequencialBufferDataProvider get the mode, but every trace is
	 * revalidated.
	 */
	public void setResamplerMode(ResamplerMode resamplerMode) {
		for (Trace t : getPlotArea().getTraceList()) {
			if( t.getDataProvider() instanceof SequencialBufferDataProvider ){
				((SequencialBufferDataProvider)t.getDataProvider()).setResamplerMode(resamplerMode);
			}
			t.revalidate();
		}
	}
	
	/**
	 * Synchronized, and returns at once while the flag is set, so at most one worker runs at a
	 * time.
	 */
	public synchronized void startWorkerThread() {
		
		if(threadIsRunning)
			return;
		
		threadIsRunning = true;
		
		graphConsumerThread = new Thread(new Runnable() {
			
			public void run() {
			
				List<Axis> axisList;
				List<IDataLine> dlList;
				
				double max;
				Range r ;
				
				ISample first, last;
				double dataLength,xValue;
				
				long t1 = System.currentTimeMillis();
				
				// 180 * 1000 = 180000 ms, the same three-minute window used by getRange and
				// getLiveRange.
				double rLength = 180 * 1000d;
				double liveWindowLength = 180 * 1000d;
				
				while( threadIsRunning ){
					
					
				
					t1 = System.currentTimeMillis();
					
					axisList = new ArrayList<Axis>();
					dlList = new ArrayList<IDataLine>();
					
					
					// Each pass copies the axes and lines under their locks and then works on the
					// copies.
					synchronized (getXAxisList()) {
						axisList.addAll(getXAxisList());
					}
					
					synchronized (dataLineList) {
						dlList.addAll(dataLineList);
					}
					
					
					
					for (Axis axis : axisList) {
						r = axis.getRange();
						
						// The window defaults to the axis's current span.
						rLength = r.getUpper() - r.getLower();
						
						max = Math.min(r.getUpper(),Double.MIN_VALUE);
						
						for (IDataLine dl : dlList) {

							// Only live lines on this axis whose action state is START move the
							// axis.
							if( dl.getxAxis() == axis  && dl.getDataLineState() == DataLineState.LIVE && dl.getGraphActionState()==GraphActionState.START){
								
								// When no zoom is active the window is forced back to the
								// three-minute length.
								if( getZoomType() == ZoomType.NONE ){
									rLength = liveWindowLength;
								}
								
								dataLength = 0;
								first = dl.getGraphDataProvider().getFirstSample();
								last = dl.getGraphDataProvider().getLastSample();
								
								// A line with no samples yet is skipped.
								if( first == null || last == null )
									continue;
								
								// Data shorter than the window pins the window's upper edge to
								// first plus window; a later last sample pushes it further.
								// Example: first 0, last 50000 gives 0..180000, while last 200000
								// gives 20000..200000.
								dataLength = last.getXValue() - first.getXValue();
								
								if( dataLength < rLength )
									max = first.getXValue() + rLength;
								
								xValue = last.getXValue();
								
								if( xValue > max )
									max = xValue;
							}
						}
						
						// after the simulation is stopped, do not change range axis
						if( r.getUpper() <= max){
							// The range moves only when max has reached or passed the current
							// upper bound, so a range set past the data stays put.
							updateRange(axis,new Range( max - rLength, max));
						}
						
					}
					
					try {
						// About five range updates per second at most.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						logger.error(e.getMessage(), e);
					}
					
					// The loop ends once the action state is STOP, and clearing the flag lets
					// startWorkerThread start a new worker later.
					if(getAction().getCurrentState()==GraphActionState.STOP){ 
						threadIsRunning = false; 
					}
					
				}
				
			}
		
		}, "Graph Data Consumer XYGraph"); 
		
		// A daemon thread does not keep the JVM alive.
		graphConsumerThread.setDaemon(true);
		graphConsumerThread.start(); 
		
		threadIsRunning = true; 
	}
	
	void updateRange(final Axis axis,final Range r){
		
		// syncExec blocks the worker until the UI thread has applied the range, so passes never
		// overlap with pending updates.
		Display.getDefault().syncExec(new Runnable() {
			
			@Override
			public void run() {
				axis.setRange(r);
			}
		});
		
	}
	

	
}
