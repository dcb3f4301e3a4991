/*
 * Carries out the user-facing operations of an extended XY graph: starting, pausing and stopping
 * acquisition, zoom and pan modes, annotations, cursors, markers, thresholds, boundary lines,
 * snapshots, and CSV or manual import and export. Most actions call pause() first, which only acts
 * in START state, so the data lines stop updating before a dialog opens or a zoom mode takes over
 * the mouse. The action state lives in one field, and each change goes through setCurrentState,
 * which fires a property change event to every registered listener. Import paths add data lines,
 * then processPostImportState switches the graph to import state and queues resetGraph on the UI
 * thread to rescale the axes. Most public methods are synchronized on the handler, so state
 * changes and dialog-driven edits from different threads don't interleave.
 */
package com.jalsazo.graph.action;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.BoundaryAnnotation;
import com.jalsazo.graph.annotation.CursorAnnotation;
import com.jalsazo.graph.annotation.MouseOverAnnotation;
import com.jalsazo.graph.constant.CustomZoom;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.constant.GraphActionState;
import com.jalsazo.graph.constant.GraphPropertyEnum;
import com.jalsazo.graph.constant.GraphState;
import com.jalsazo.graph.csv.ICSVOperationHandler;
import com.jalsazo.graph.dataProvider.SequencialBufferDataProvider;
import com.jalsazo.graph.graphDataLine.DataLine;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.ui.component.FlagIndicatorController;
import com.jalsazo.graph.ui.dialog.AddAnnotationDialog;
import com.jalsazo.graph.ui.dialog.AddBoundaryDialog;
import com.jalsazo.graph.ui.dialog.AddCursorDialog;
import com.jalsazo.graph.ui.dialog.AddMarkerDialog;
import com.jalsazo.graph.ui.dialog.AddThresholdDialog;
import com.jalsazo.graph.ui.dialog.RemoveAnnotationDialog;
import com.jalsazo.graph.ui.dialog.RemoveBoundaryDialog;
import com.jalsazo.graph.ui.dialog.RemoveCursorDialog;
import com.jalsazo.graph.ui.dialog.RemoveMarkerDialog;
import com.jalsazo.graph.ui.dialog.RemoveThresholdDialog;
import com.jalsazo.graph.ui.dialog.XYGraphConfigDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.linearscale.AbstractScale;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.csstudio.swt.xygraph.undo.AddAnnotationCommand;
import org.csstudio.swt.xygraph.undo.RemoveAnnotationCommand;
import org.csstudio.swt.xygraph.undo.ZoomType;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Operation Handler  for the selected Action of the Graph,
 * It provides the functionalities of the various Graph Operations
 */
public class GraphActionHandler implements IActionHandler {

	static final Logger logger = LoggerFactory.getLogger(GraphActionHandler.class);

	/**
	 * Property name carried by each PropertyChangeEvent fired from setCurrentState, so listeners
	 * can tell these events apart.
	 */
	public static final String GRAPH_ACTION_STATE = "GRAPHACTION_STATE";
	
	// Current Action State of the Graph
	private GraphActionState currentState = GraphActionState.STOP;

	/**
	 * Graph that every action works on; it supplies the data lines, axes, annotation lists, plot
	 * area, operations manager and CSV handler.
	 */
	XYGraphExt xyGraphExtn;

	/**
	 * CSV handler reference captured once in the constructor; importCSV and exportCSV delegate to
	 * it.
	 */
	private ICSVOperationHandler csvOpHendler;
	
	/**
	 * Data lines released by dispose(); each is disposed in its own try block.
	 */
	List<IDataLine> dataLineListBackup;
	
	/**
	 * Plain list, so a listener added twice is notified twice and removeListener drops only one of
	 * its entries.
	 */
	private List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();
	
	/**
	 * '#' digits drop leading and trailing zeros and keep at most two decimals, so 12.5 formats as
	 * "12.5", 3.0 as "3" and 3.456 as "3.46" under DecimalFormat's default HALF_EVEN rounding.
	 */
	private String cursordata_decimal_format = "############.##";
	
	private DecimalFormat cursordataDF;
	
	/**
	 * Constructor
	 * @param xyGraphExtn XYGraphExt object 
	 */
	public GraphActionHandler(XYGraphExt xyGraphExtn) {
		dataLineListBackup = new ArrayList<IDataLine>();
		this.xyGraphExtn = xyGraphExtn;
		// The handler is read once here; the field keeps that reference for the handler's
		// lifetime.
		csvOpHendler = this.xyGraphExtn.getCsvHandler();
		cursordataDF = new DecimalFormat(cursordata_decimal_format);
	}

	@Override
	public void addListener(PropertyChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(PropertyChangeListener listener) {
		listeners.remove(listener);
	}

	@Override
	public List<PropertyChangeListener> getListeners() {
		// Returns the live list rather than a copy, so callers that change it change who gets
		// notified.
		return listeners;
	}

	/**
	 * Sets current action state of the graph
	 * @param graphActionState GraphActionState
	 */
	@Override
	public synchronized void setCurrentState(final GraphActionState graphActionState) {
		// The old value is captured before assignment so each event describes the transition;
		// listeners are called directly, so an event fires even when the old and new states are
		// equal.
		GraphActionState oldValue = currentState;
		currentState = graphActionState;
		// Each listener runs on the calling thread while the handler's lock is held.
		for (int i = 0; i < listeners.size(); i++) {
			PropertyChangeListener listener = listeners.get(i);
			listener.propertyChange(new PropertyChangeEvent(this, GRAPH_ACTION_STATE, oldValue, currentState));
		}
	}

	@Override
	public synchronized void start() {
		// Clearing Graph Annotations
		if(currentState == GraphActionState.STOP){
			// From STOP every annotation kind is cleared for a fresh run; from PAUSE only cursors,
			// boundaries and the mouse-over annotation go, so markers and thresholds survive a
			// resume. From any other state nothing is cleared.
			clearGraphAnnotationsOnStop();
		} else if(currentState == GraphActionState.PAUSE){
			clearGraphAnnotationsOnPause();
		}

		// Zoom mode is reset so mouse drags on the plot no longer zoom or pan once data streams
		// again.
		xyGraphExtn.setZoomType(ZoomType.NONE);
		// Class-level call, not tied to this graph instance; clear() resets the same start time.
		XYGraphExt.setStartTime(System.currentTimeMillis()); // Set Start Time
		// Traverse and Start all Data Line(s)
		for (IDataLine iDataLine : xyGraphExtn.getDataLineList()) {
			// Each line's X range is refreshed before it is switched to START.
			iDataLine.updateXAxisRange();
			iDataLine.setGraphActionState(GraphActionState.START);
		}
		// Setting the Action State to START 
		setCurrentState(GraphActionState.START);
	}

	@Override
	public synchronized void stop() {
		// Traverse and Stop all Data Line(s)
		Collection<IDataLine> dataLineList=xyGraphExtn.getDataLineList();
		// Unlike start(), stop clears no annotations; they stay visible until the next start from
		// STOP removes them.
		for (IDataLine iDataLine : dataLineList) {
			iDataLine.setGraphActionState(GraphActionState.STOP);
		}
		// Setting the Action State to STOP
		setCurrentState(GraphActionState.STOP);
	}

	@Override
	public synchronized void pause() {
		// No-flag form used before dialogs and zoom modes; it reports PAUSE rather than
		// PAUSE_AND_STOP.
		pause(false);
	}

	/**
	 * Only acts from START; in PAUSE, PAUSE_AND_STOP, STOP or IMPORTCSV it does nothing and fires
	 * no event, so the many pause() calls in this class have no effect when already paused. Data
	 * lines always get PAUSE; stopUpdate only changes the state reported to listeners.
	 */
	@Override
	public synchronized void pause(boolean stopUpdate) {
		// Pause the Graph only from START state
		if (currentState == GraphActionState.START) {
			// Traverse and Pause all Data Line(s)
			Collection<IDataLine> dataLineList = xyGraphExtn.getDataLineList();
			for (IDataLine iDataLine : dataLineList) {
				iDataLine.setGraphActionState(GraphActionState.PAUSE);
			}
			// Setting the Action Sate to PAUSE
			setCurrentState(stopUpdate ? GraphActionState.PAUSE_AND_STOP : GraphActionState.PAUSE);
		} 
	}

	@Override
	public synchronized void clear() {
		logger.info("Clear the acion called");

		Collection<IDataLine> dataLineList=xyGraphExtn.getDataLineList();
		// Clearning all Graph Annotations
		xyGraphExtn.clearMarkerAnnotation();
		xyGraphExtn.clearCursorAnnotation();
		xyGraphExtn.clearThresholdAnnotation();
		xyGraphExtn.clearAllBoundaries();
		// Flag indicators on the plot area are cleared as well, which start() does not do.
		FlagIndicatorController.getInstance().clearFlagIndicators(xyGraphExtn.getPlotArea());
		// Hide Mouse Over Annotation
		MouseOverAnnotation mouseOverAnnotation = xyGraphExtn.getPlotAreaMouseListener().getMouseOverAnnotation();
		if (mouseOverAnnotation != null) {
			mouseOverAnnotation.setVisible(false);
		}

		// Start time is reset as in start(), but the action state is left as it is, so a running
		// graph keeps running on empty buffers.
		XYGraphExt.setStartTime(System.currentTimeMillis());

		// Traverse & Clear Cache of all Data Line(s)
		// Update Axis Range for cleared data lines
		for (IDataLine iDataLine : dataLineList) {
			DataLineState dataLineState=iDataLine.getDataLineState();
			// Lines in IMPORTCSV or MANUAL state keep their samples; every other line is emptied
			// and has its X range refreshed.
			if(!(dataLineState==DataLineState.IMPORTCSV || dataLineState==DataLineState.MANUAL)){
				iDataLine.clearCache();
				iDataLine.updateXAxisRange();
			}
		}
	}

	@Override
	public synchronized void showAddAnnotationDialog() {
		pause();
		AddAnnotationDialog dialog = new AddAnnotationDialog(Display.getCurrent().getActiveShell(), xyGraphExtn);
		if (dialog.open() == Window.OK) {
			xyGraphExtn.addAnnotation(dialog.getAnnotation());
			// The AddAnnotationCommand lets activateUndo revert the addition; on cancel nothing is
			// added or recorded.
			xyGraphExtn.getOperationsManager().addCommand(new AddAnnotationCommand(xyGraphExtn, dialog.getAnnotation()));
		}
	}

	@Override
	public synchronized void showRemoveAnnotationDialog() {
		pause();
		RemoveAnnotationDialog dialog = new RemoveAnnotationDialog(Display.getCurrent().getActiveShell(), xyGraphExtn);
		// OK with no annotation selected does nothing.
		if (dialog.open() == Window.OK && dialog.getAnnotation() != null) {
			xyGraphExtn.removeAnnotation(dialog.getAnnotation());
			xyGraphExtn.getOperationsManager().addCommand(new RemoveAnnotationCommand(xyGraphExtn, dialog.getAnnotation()));
		}
	}

	@Override
	public synchronized void autoScale() {
		xyGraphExtn.performAutoScale();
	}

	@Override
	public synchronized void activateRubberZoom() {
		// Each zoom-mode setter pauses first so the interaction acts on a still view; the mode
		// stays until restoreAction, start, resetGraph or another mode replaces it.
		pause();
		xyGraphExtn.setZoomType(ZoomType.RUBBERBAND_ZOOM);
	}

	@Override
	public synchronized void activateVerticalZoom() {
		pause();
		xyGraphExtn.setZoomType(ZoomType.VERTICAL_ZOOM);
	}

	@Override
	public synchronized void activateHorizontalZoom() {
		pause();
		xyGraphExtn.setZoomType(ZoomType.HORIZONTAL_ZOOM);
	}

	@Override
	public synchronized void activateZoomIN() {
		pause();
		xyGraphExtn.setZoomType(ZoomType.ZOOM_IN);
	}

	@Override
	public synchronized void activateZoomOut() {
		pause();
		xyGraphExtn.setZoomType(ZoomType.ZOOM_OUT);
	}

	@Override
	public synchronized void activateVerticalZoomIN() {
		pause();
		xyGraphExtn.setZoomType(ZoomType.ZOOM_IN_VERTICALLY);
	}

	@Override
	public synchronized void activateHorizontalZoomIN() {
		pause();
		xyGraphExtn.setZoomType(ZoomType.ZOOM_IN_HORIZONTALLY);
	}

	@Override
	public synchronized void activateVerticalZoomOut() {
		pause();
		xyGraphExtn.setZoomType(ZoomType.ZOOM_OUT_VERTICALLY);

	}

	@Override
	public synchronized void activateHorizontalZoomOut() {
		pause();
		xyGraphExtn.setZoomType(ZoomType.ZOOM_OUT_HORIZONTALLY);
	}

	@Override
	public synchronized void activatePanning() {
		pause();
		xyGraphExtn.setZoomType(ZoomType.PANNING);
	}

	@Override
	public synchronized void activateUndo() {
		// Annotation add and remove are the only actions this class records with the operations
		// manager; thresholds, markers, cursors and boundaries are changed without a command.
		xyGraphExtn.getOperationsManager().undo();
	}

	@Override
	public synchronized void activateRedo() {
		xyGraphExtn.getOperationsManager().redo();
	}

	@Override
	public synchronized void addThreshold() {
		pause();
		AddThresholdDialog dialog = new AddThresholdDialog(Display.getCurrent().getActiveShell(), xyGraphExtn);
		if (dialog.open() == Window.OK) {
			// Threshold additions are not recorded for undo, unlike annotations.
			xyGraphExtn.addThresholdAnnotation(dialog.getAnnotation());
		}
	}

	@Override
	public synchronized void saveSnapshot() {
		// The parent is the first shell of the default display; the filter names and extensions
		// arrays are parallel, "JPG" pairing with "*.jpg".
		FileDialog dialog = new FileDialog(Display.getDefault().getShells()[0], SWT.SAVE);
        dialog.setFilterNames(new String[] { "JPG", "PNG" });
        dialog.setFilterExtensions(new String[] { "*.jpg", "*.png" });
		// FileDialog.open returns null on cancel, which saveSnapshot(String) treats as a no-op.
		String path = dialog.open();
		saveSnapshot(path);
	}

	@Override
	public void saveSnapshot(String path) {
		// Returns before pausing, so a cancelled dialog leaves a running graph running.
		if (path == null || path.length() <= 0) {
			return;
		}
		pause();
		// Focus traversal is switched off while the image is taken and switched back on by the
		// timer below.
		xyGraphExtn.getPlotArea().setFocusTraversable(false);
		ImageLoader loader = new ImageLoader();
		Image image = xyGraphExtn.getImage();
		loader.data = new ImageData[] { image.getImageData() };
		// The ImageData has been copied into the loader, so the SWT image is disposed at once to
		// free its native resource.
		image.dispose();
		// The check is case-insensitive, so "shot.JPG" is saved as JPEG; any other name, such as
		// "shot.bmp" or one without extension, is written as PNG data.
		if (path.toLowerCase().endsWith(".jpg")) {
			loader.save(path, SWT.IMAGE_JPEG);
		} else {
			loader.save(path, SWT.IMAGE_PNG);
		}
		// Display.getCurrent() is null off the UI thread, so this method must run on the UI
		// thread; focus traversal returns 50 ms later.
		Display.getCurrent().timerExec(50, new Runnable() {
			@Override
			public void run() {
				xyGraphExtn.getPlotArea().setFocusTraversable(true);
			}
		});
	}

	@Override
	public void activateSetting() {

		List<IDataLine> dataLines = xyGraphExtn.getDataLineList();
		
		// With no data lines at all the settings dialog is not opened and an error box is shown
		// instead.
		if(dataLines.size()==0){
			MessageBox messageBox = new MessageBox(xyGraphExtn.getCanvas().getShell(), SWT.ICON_ERROR);
	        messageBox.setMessage(GraphMessages.GraphActionHandler_SettingAlertText);
	        messageBox.setText(GraphMessages.GraphActionHandler_SettingAlertHeader);
	        messageBox.open();
	        return;
		}
		
		XYGraphConfigDialog dialog = new XYGraphConfigDialog(Display.getCurrent().getActiveShell(),xyGraphExtn);
		dialog.open();
		dialog.dispose();
	}

	@Override
	public void restoreAction() {
		// Clears the zoom mode without resuming the graph.
		xyGraphExtn.setZoomType(ZoomType.NONE);
	}

	@Override
	public synchronized boolean addCursor() {
		// Pauses before checking for visible lines, unlike addMarker, so a refused cursor still
		// leaves the graph paused.
		pause();
		boolean result = false;
		// Check availability of data line(s)
		if (xyGraphExtn.getVisibleDataLines().size() == 0) {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR);
	        messageBox.setMessage(GraphMessages.GraphActionHandler_NoDataLine_Alert_Text);
	        messageBox.setText(GraphMessages.GraphActionHandler_CursorErrorTitle);
	        messageBox.open();
			return result;
		} 

		AddCursorDialog dialog = new AddCursorDialog(Display.getCurrent().getActiveShell(), xyGraphExtn);
		if (dialog.open() == Window.OK) {
			CursorAnnotation cursorAnnotation = dialog.getAnnotation();
			result = xyGraphExtn.addCursorAnnotation(cursorAnnotation);
		}
		// True only when the dialog returned OK and the graph accepted the cursor.
		return result;
	}

	@Override
	public synchronized void addMarker() {
		// Check availability of data line(s)
		if (xyGraphExtn.getVisibleDataLines().size() == 0) {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR);
	        messageBox.setMessage(GraphMessages.GraphActionHandler_NoDataLine_Alert_Text);
	        messageBox.setText(GraphMessages.GraphActionHandler_Marker_Error_Title);
	        messageBox.open();
			return;
		}
		// Pauses only after the visible-line check has passed.
		pause();
		AddMarkerDialog dialog = new AddMarkerDialog(Display.getCurrent().getActiveShell(),xyGraphExtn);
		if (dialog.open() == Window.OK) {
			xyGraphExtn.addMarkerAnnotation(dialog.getAnnotation());
		}
	}

	@Override
	public synchronized Map<CursorAnnotation, Map<Trace, ISample>> getCursordata() {
		// LinkedHashMap keeps the order of the graph's cursor list; cursors whose data map is
		// empty are logged and left out, so no cursors gives an empty map.
		Map<CursorAnnotation, Map<Trace, ISample>> cursorDataMap = new LinkedHashMap<CursorAnnotation, Map<Trace, ISample>>();
		List<CursorAnnotation> cursorlist=xyGraphExtn.getCursorList();
		for (CursorAnnotation cursorAnnotation : cursorlist) {
			Map<Trace, ISample> cursorMap = cursorAnnotation.getCursorData();
			if (cursorMap.size() == 0) {
				logger.info("Cursor:"+cursorAnnotation.getName()+"  No Record Found...");
				continue;
			}
			logger.info("Cursor:"+cursorAnnotation.getName());
			cursorDataMap.put(cursorAnnotation, cursorMap);
			for (Map.Entry<Trace, ISample> entry : cursorMap.entrySet()) {
				// X is formatted through the trace's own X axis, so date axes log readable times
				// while Y is logged raw.
				logger.info("Trace: "+entry.getKey().getName()+":: Sample:: X:"+entry.getKey().getXAxis().format(entry.getValue().getXValue())+
						"  Y:"+entry.getValue().getYValue());
			}
		}
		return cursorDataMap;
	}
	
	@Override
	public synchronized GraphActionState getCurrentState() {
		return currentState;
	}

	@Override
	public void importCSV(String path, IProgressMonitor monitor, boolean isMearge) throws IOException {
		// A null path fails fast with IllegalArgumentException before the CSV handler is touched.
		if (path == null) {
			throw new IllegalArgumentException("No path given!");
		}
		// On failure an error box is shown and no state changes; on success processPostImportState
		// sets the states and rescales.
		boolean isSuccess = csvOpHendler.performImportCSV(path, monitor);
		if(!isSuccess) {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR);
	        messageBox.setMessage(GraphMessages.GraphActionHandler_CSVImportErrorText);
	        messageBox.setText(GraphMessages.GraphActionHandler_CSVImportErrorTitle);
	        messageBox.open();
	        return;
		}
		processPostImportState();
	}

	/**
	 * If any LIVE line exists the action state is kept, so acquisition is not reported as stopped;
	 * otherwise it becomes IMPORTCSV and listeners are told. The graph state becomes IMPORTCSV in
	 * both cases.
	 */
	private void processPostImportState() {
		boolean liveFound = false;
		// Check for LIVE data lines
		List<IDataLine> dataLines = xyGraphExtn.getDataLineList();
		for (IDataLine dataLine : dataLines) {
			if (dataLine.getDataLineState() == DataLineState.LIVE) {
				liveFound = true;
				break;
			}
		}
		if (!liveFound) {
			setCurrentState(GraphActionState.IMPORTCSV);
		}
		// IImportCSV state is not a property of Graph Action State
		xyGraphExtn.setGraphState(GraphState.IMPORTCSV);
		// asyncExec returns at once and runs resetGraph later on the UI thread, so callers off the
		// UI thread neither block nor touch the axes themselves.
		Display.getDefault().asyncExec(new Runnable() { // Need to do this in asynchronously
			@Override
			public void run() {
				resetGraph();
            }
		});
	}

	@Override
	public void importManually(String path, IProgressMonitor monitor, String yAxisTitle, String traceName, Double minValue, Double maxValue, List<ISample> samples) {
		// Named import: adds the line, then runs the same post-import state change and rescale as
		// importCSV.
		performManualImport(path, monitor, yAxisTitle, traceName, minValue, maxValue, samples);
		processPostImportState();
	}

	@Override
	public void importSamplesManually(IProgressMonitor monitor, Object ID, String traceName, Double minValue, Double maxValue, List<ISample> samples) {
		// Unlike importManually, no post-import processing follows, so action state, graph state
		// and axis ranges are left to the caller.
		performManualImport(monitor, ID, traceName, minValue, maxValue, samples);
	}

	/**
	 * Adds a manual DataLine and feeds its trace with the given samples.
	 * @param monitor A {@code IProgressMonitor} to let Eclipse job to show progress and see if user cancel this job.
	 * @param id identifier of the DataLine.
	 * @param traceName name of the DataLine.
	 * @param minValue lower bound of the Y axis range.
	 * @param maxValue upper bound of the Y axis range.
	 * @param samples samples to add to the DataLine.
	 * @throws IllegalArgumentException if samples is null or empty.
	 */
	private void performManualImport(IProgressMonitor monitor, Object id, String traceName, Double minValue, Double maxValue, List<ISample> samples) {
		if (samples == null || samples.size() == 0) {
			throw new IllegalArgumentException("Show error");
		}
		if (monitor != null) {
			// One unit of work per sample, matching the worked(1) in the loop below.
			monitor.beginTask("Restore CSV Data", samples.size());
		}

		try {
			if ((monitor != null) && monitor.isCanceled()) {
				// Cancelled before the line exists, so nothing is added; the finally block still
				// calls done().
				return;
			}

			// Add the DataLine to this XYGraph
			String xAxistitle = "";
			String yAxisTitle = "";

			// Both axis titles are empty; the cast requires addDataLine to return the concrete
			// DataLine.
			DataLine iDataLine = (DataLine)xyGraphExtn.addDataLine(xAxistitle, yAxisTitle,traceName, id, DataLineState.MANUAL, Trace.TraceType.SOLID_LINE, true);
			iDataLine.getGraphDataProvider().setBufferUpdate(false);
			for (ISample iSample : samples) {
				iDataLine.addSample(iSample);
				if (monitor != null) {
					if (monitor.isCanceled()) {
						// Cancelling mid-loop leaves the line on the graph with the samples added
						// so far.
						return;
					}
					monitor.worked(1);
				}
			}
			// When the graph has a saved UI model and applying it to this line succeeds, the given
			// Y bounds are ignored.
			if ((xyGraphExtn.getGraphStateUIModel() != null) && xyGraphExtn.applyGraphStateUIModel(iDataLine)) {
				return;
			}

			// Applied only when both bounds exist and min is strictly smaller: 0 and 10 set the
			// range, 5 and 5 or 10 and 0 leave it alone.
			if ((minValue != null) && (maxValue != null) && (minValue < maxValue)) {
				Range range = new Range(minValue, maxValue);
				iDataLine.setProperty(GraphPropertyEnum.YAxisSetRange, range);
			}
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}
	
	private void performManualImport(String path, IProgressMonitor monitor, String yAxisTitle, String traceName, Double minValue, Double maxValue, List<ISample> samples) {
		if (path == null) {
			// A null path throws before the monitor is started.
			throw new IllegalArgumentException(GraphMessages.CSVOperationHandler_Import_ErrorMissingpath);
		}
		Map<String, List<String>> traceNameMap = new HashMap<String, List<String>>();

		if (monitor != null) {
			monitor.beginTask("Restore CSV Data", samples.size());
		}

		try {
			if ((monitor != null) && monitor.isCanceled()) {
				return;
			}

			// Add the DataLine to this XYGraph
			String xAxistitle = getFileNameFromPath(path);

			if (traceNameMap.containsKey(traceName)) {
				List<String> traceList = traceNameMap.get(traceName);
				traceList.add(traceName);
				traceNameMap.put(traceName, traceList);
			} else {
				List<String> traceList = new ArrayList<String>();
				traceList.add(traceName);
				traceNameMap.put(traceName, traceList);
			}
			// The trace name doubles as the data line ID.
			String dataLineID = traceName;

			DataLine iDataLine = (DataLine)xyGraphExtn.addDataLine(xAxistitle,yAxisTitle, traceName, dataLineID, DataLineState.MANUAL, Trace.TraceType.SOLID_LINE, true);
			iDataLine.getGraphDataProvider().setBufferUpdate(false);
			// All samples are added in one call, so the monitor reports a single unit of work.
			iDataLine.addSampleList(samples);
			
			if (monitor != null) {
				if (monitor.isCanceled()) {
					return;
				}
				monitor.worked(1);
			}

			if ((xyGraphExtn.getGraphStateUIModel() != null) && xyGraphExtn.applyGraphStateUIModel(iDataLine)) {
				return;
			}

			if ((minValue != null) && (maxValue != null) && (minValue < maxValue)) {
				Range range = new Range(minValue, maxValue);
				iDataLine.setProperty(GraphPropertyEnum.YAxisSetRange, range);
			}

			// Start at opposite extremes so the first non-empty line sets both ends.
			Double xValueFirst = Double.MAX_VALUE;
			Double xValueLast = - (Double.MAX_VALUE);
			List<IDataLine> visibleDataLinesByXAxis = xyGraphExtn.getVisibleDataLinesByXAxis(iDataLine.getxAxis());
			// Every visible line sharing this X axis contributes; its first and last samples are
			// taken as its smallest and largest X, so the buffers must be in X order.
			for (IDataLine visibleDataLine : visibleDataLinesByXAxis) {
				SequencialBufferDataProvider dataProvider = visibleDataLine.getGraphDataProvider();
				if (dataProvider.getSize() > 0) {
					LinkedList<ISample> traceData = dataProvider.getTrueData();
					ISample minimumDataSample = traceData.getFirst();
					ISample maximumDataSample = traceData.getLast();
					xValueFirst = Math.min(minimumDataSample.getXValue(), xValueFirst);
					xValueLast = Math.max(maximumDataSample.getXValue(), xValueLast);
				}
				// Checked after each line, so the axis widens as lines merge: spans 10–20 and
				// 15–40 give 10–40, while a lone single-sample line leaves the range untouched.
				if (xValueLast > xValueFirst) {
					Range newRange = new Range(xValueFirst, xValueLast);
					Axis xAxis = iDataLine.getxAxis();
					xAxis.setRange(newRange);
				}
			}
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	private String getFileNameFromPath(String path) {
		return new File(path).getName();
	}

	@Override
	public void exportCSV(String path, IProgressMonitor monitor) throws IOException {
		if (path == null) {
			throw new IllegalArgumentException("No path given!");
		}
		// Pauses before writing so the buffers stop changing, then delegates to the CSV handler.
		pause();
		csvOpHendler.performExportCSV(path, monitor);
	}

	@Override
	public synchronized void expandXAxis() {
		// Maps each X axis to its lines; only axes shared by two or more lines are split.
		Map<Axis, List<IDataLine>> axisDataLineMap = new HashMap<Axis, List<IDataLine>>();
		pause();

		// Cursors and boundaries are cleared before lines move to new axes; boundary annotations
		// listen on their line's axes, as createBoundaryLine shows.
		clearGraphAnnotationsOnPause();
		List<Axis> xAxisList = xyGraphExtn.getXAxisList();
		for (Axis xAxis : xAxisList) {
			List<IDataLine> dataLines = new ArrayList<IDataLine>();
			for (IDataLine dataLine : xyGraphExtn.getDataLineList()) {
				// Identity comparison: a line belongs only to the exact Axis object it uses.
				if (dataLine.getxAxis() == xAxis) {
					dataLines.add(dataLine);
				}
			}
			if (dataLines.size() > 1) {
				axisDataLineMap.put(xAxis, dataLines);
			}
		}
		for (Map.Entry<Axis, List<IDataLine>> entry : axisDataLineMap.entrySet()) {
			Axis xAxis = entry.getKey();
			List<IDataLine> dataLines = entry.getValue();
			// Starts at index 1 so the first line keeps the original axis: axis "Time" with lines
			// A, B and C leaves A on it and gives B "TimeB" and C "TimeC".
			for (int i = 1; i < dataLines.size(); i++) {
				IDataLine dataLine = dataLines.get(i);
				// Adding an Axes for each DataLine
				Axis newXAxis = new Axis(xAxis.getTitle() + dataLine.getDataLineName(), false);
				// New axes are time axes labelled HH:mm:ss.SSS, auto-scaling with threshold 0.0
				// and drawn in gray.
				newXAxis.setDateEnabled(true);
				newXAxis.setAutoScale(true);
				newXAxis.setFormatPattern("HH:mm:ss.SSS");
				newXAxis.setAutoScaleThreshold(0.0);
				newXAxis.setForegroundColor(ColorConstants.gray);
				newXAxis.setTickLableSide(AbstractScale.LabelSide.Primary);
				xyGraphExtn.addAxis(newXAxis);
				dataLine.updateTrace(newXAxis, dataLine.getyAxis());
			}
		}
	}
	
	/*
	 * When the Graph is started from STOPPED mode.
	 * Clear the Annotations (Marker, Cursor, Threshold, Boundary, MouseOverAnnotation)
	 */
	private void clearGraphAnnotationsOnStop(){
		xyGraphExtn.clearMarkerAnnotation();
		xyGraphExtn.clearCursorAnnotation();
		xyGraphExtn.clearThresholdAnnotation();
		xyGraphExtn.clearAllBoundaries();
		
		// Hide Mouse Over Annotation
		MouseOverAnnotation mouseOverAnnotation = xyGraphExtn.getPlotAreaMouseListener().getMouseOverAnnotation();
		if (mouseOverAnnotation != null) {
			mouseOverAnnotation.setVisible(false);
		}
	}
	
	/*
	 * When the Graph is in PAUSED mode.
	 * Clear the Annotations (Boundary, Cursor, MouseOverAnnotation)
	 */
	private void clearGraphAnnotationsOnPause(){
		xyGraphExtn.clearCursorAnnotation();
		xyGraphExtn.clearAllBoundaries();
				
		// Hide Mouse Over Annotation
		MouseOverAnnotation mouseOverAnnotation = xyGraphExtn.getPlotAreaMouseListener().getMouseOverAnnotation();
		if (mouseOverAnnotation != null) {
			mouseOverAnnotation.setVisible(false);
		}
	}

	
	@Override
	public synchronized void removeThreshold() {
		// Unlike addThreshold, removal does not pause the graph first.
		RemoveThresholdDialog dialog = new RemoveThresholdDialog(Display.getCurrent().getActiveShell(), xyGraphExtn);
		if (dialog.open() == Window.OK && dialog.getAnnotation() != null) {
			xyGraphExtn.removeThresholdAnnotation(dialog.getAnnotation());
		}
	}

	@Override
	public synchronized boolean removeCursor() {
		boolean result = false;
		RemoveCursorDialog dialog = new RemoveCursorDialog(Display.getCurrent().getActiveShell(), xyGraphExtn);
		if (dialog.open() == Window.OK && dialog.getAnnotation() != null) {
			// False when the dialog is cancelled, nothing was selected or the graph refused the
			// removal.
			result = xyGraphExtn.removeCursorAnnotation(dialog.getAnnotation());
		}
		return result;
	}

	@Override
	public synchronized void removeMarker() {
		RemoveMarkerDialog dialog = new RemoveMarkerDialog(Display.getCurrent().getActiveShell(), xyGraphExtn);
		if (dialog.open() == Window.OK && dialog.getAnnotation() != null) {
			xyGraphExtn.removeMarkerAnnotation(dialog.getAnnotation());
		}
	}

	@Override
	public synchronized void resetGraph() {
		xyGraphExtn.setZoomType(ZoomType.NONE);
		
		// Clear all buffer
		for (IDataLine dataLine : xyGraphExtn.getDataLineList()) {
			// The provider of every line is reset, imported and manual ones included.
			dataLine.getGraphDataProvider().reset();
		}

		List<Axis> xAxisList = xyGraphExtn.getXAxisList();
		List<Axis> yAxisList = xyGraphExtn.getYAxisList();

		for (Axis xAxis : xAxisList) {
			// Axes without a trace data range keep their current range.
			Range axisDataRange = xAxis.getTraceDataRange();
			if (axisDataRange != null) {
				
				if (xAxis.isDateEnabled()) {
					double upper = axisDataRange.getUpper();
					double lower = axisDataRange.getLower();
					// The live x axis shows at least 180000 ms
					if ((upper - lower) < 180000.0 && xAxis.equals(xyGraphExtn.getLiveXAxis())) {
						upper = lower + 180000.0;
						xAxis.setRange(new Range(lower, upper));
						continue;
					}
				}
				
				// Both branches set the data range; only non-date axes then auto-scale on top of
				// it.
				if (xAxis.isDateEnabled()) {
					xAxis.setRange(axisDataRange);
				} else {
					xAxis.setRange(axisDataRange);
					xAxis.performAutoScale(true);
				}
			}
		}

		for (Axis yAxis : yAxisList) {
			// Every Y axis auto-scales with force set, whatever the X handling did.
			yAxis.performAutoScale(true);
		}
	}

	@Override
	public synchronized void performCursorZoom() {
		pause();
		xyGraphExtn.setZoomType(ZoomType.ZOOM_IN);
		// Besides ZOOM_IN mode, the plot cursor image and the mouse listener's CURSOR_ZOOM mark
		// this zoom as cursor-driven.
		xyGraphExtn.getPlotArea().setCursor(ZoomType.ZOOM_IN.getCursor());
		xyGraphExtn.getPlotAreaMouseListener().setCustomZoom(CustomZoom.CURSOR_ZOOM);
	}

	/**
	 * Disposes the created the resources while loading the custom dataline(s) 
	 */
	public void dispose() {
		// Each line is disposed in its own try, so one failure is logged and the remaining lines
		// are still disposed.
		for (IDataLine line : dataLineListBackup) {
			try {
				line.dispose();
			} catch (Exception ex) 
			{
				logger.error("Dispose dataline failed!", ex);
			}
		}
	}

	/*
	 * Pauses the Graph and adds Boundary lines on the visible data-line,
	 * or on the data-line(s) chosen in the dialogue if several are visible.
	 * Show Warning message with the data-line(s) whose MAX and MIN are same.
	 */
	@Override
	public void addBoundaryLines() {
		
		// Refuses when there are no lines, none visible, or checkBlankLine finds that no line has
		// both a min and max sample.
		if(xyGraphExtn.getDataLineList().size()==0 || xyGraphExtn.getVisibleDataLines().size()==0 ||
				!checkBlankLine(xyGraphExtn.getDataLineList())){
			
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			MessageBox messageBox = new MessageBox(shell,SWT.ICON_ERROR);
	        messageBox.setMessage(GraphMessages.GraphActionHandler_NoDataLine_Alert_Text);
	        messageBox.setText(GraphMessages.GraphActionHandler_BoundaryLineTitleError);
	        messageBox.open();
	        return;
		}
				
		pause();
		
		StringBuffer parallellineList = new StringBuffer();
		List<IDataLine> visibleDataLines = xyGraphExtn.getVisibleDataLines();
		// One visible line gets boundaries without a dialog; with several, the dialog picks which
		// lines get them.
		if(visibleDataLines.size()==1){
			IDataLine iDataLine =visibleDataLines.get(0);
			if(!createBoundaryLine(iDataLine)){     // returns false for straightline
				parallellineList.append("\n" + iDataLine.getDataLineName());
			}
		}
		else if(visibleDataLines.size() > 1){
			AddBoundaryDialog annotationDialog = new AddBoundaryDialog(Display.getCurrent().getActiveShell(), xyGraphExtn);
			if (annotationDialog.open() == Window.OK) {
				List<IDataLine> selectDataLines = annotationDialog.getSelectDataLines();
				for (IDataLine iDataLine : selectDataLines) {
					if(!createBoundaryLine(iDataLine)){   // returns false for straightline
						parallellineList.append("\n" + iDataLine.getDataLineName());
					}
				}
			}
		}
		
		// Lines that were refused, flat or empty, are gathered one per line into a single error
		// message.
		if(parallellineList.length() >0){
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			MessageBox messageBox = new MessageBox(shell,SWT.ICON_ERROR);
	        messageBox.setMessage(GraphMessages.GraphActionHandler_BoundaryLineStraightLine + parallellineList.toString());
	        messageBox.setText(GraphMessages.GraphActionHandler_BoundaryLineTitleError);
	        messageBox.open();
	        return;
		}
	}
	
	/*
	 * When the Graph is in PAUSED mode. 
	 * Add Boundary line on given dataline(dataLine).
	 * Return false for straightline
	 */
	@Override
	public boolean createBoundaryLine(IDataLine dataLine){
		
		ISample minSample = dataLine.getGraphDataProvider().getMinimumDataSample();
		ISample maxSample = dataLine.getGraphDataProvider().getMaximumDataSample();
		
		// Refused when data is missing or min and max Y are exactly equal, e.g. a line whose every
		// sample is 5.0.
		if(minSample == null || maxSample == null || minSample.getYValue() == maxSample.getYValue()){
			logger.info("Min and max samples are the same");
			return false;
		}
		
		BoundaryAnnotation minBoundaryAnnotation = new BoundaryAnnotation(dataLine);
			
		// Each annotation listens on its own axes; removeBoundaryLine later removes these same
		// listeners.
		minBoundaryAnnotation.getXAxis().addListener(minBoundaryAnnotation);
		minBoundaryAnnotation.getYAxis().addListener(minBoundaryAnnotation);
			
		minBoundaryAnnotation.setCurrentSnappedSample(minSample,false);
			
		xyGraphExtn.getPlotArea().add(minBoundaryAnnotation);
		xyGraphExtn.getPlotArea().revalidate();
			
		BoundaryAnnotation maxBoundaryAnnotation = new BoundaryAnnotation(dataLine);
			
		maxBoundaryAnnotation.getXAxis().addListener(maxBoundaryAnnotation);
		maxBoundaryAnnotation.getYAxis().addListener(maxBoundaryAnnotation);
			
		maxBoundaryAnnotation.setCurrentSnappedSample(maxSample,false);
			
		xyGraphExtn.getPlotArea().add(maxBoundaryAnnotation);
		xyGraphExtn.getPlotArea().revalidate();
			
		// Both go into the graph's boundary list, which removeBoundaryLine and removeBoundaryLines
		// search.
		xyGraphExtn.getBoundaryList().add(minBoundaryAnnotation);
		xyGraphExtn.getBoundaryList().add(maxBoundaryAnnotation);
			
		// Notify Data line that it contains boundary lines
		((DataLine)dataLine).setBoundaryLineContains(true);
		
		return true;
	}
	
	/**
	 * True when at least one line has both min and max samples: three lines with two empty give
	 * count 2, not 3, so true; an empty list gives 0 equal to 0, so false.
	 */
	private boolean checkBlankLine(List<IDataLine> dataLines){
		
		boolean checkFlag = false;
		int count = 0;
		
		for (IDataLine iDataLine: dataLines) {
			
			ISample minSample = iDataLine.getGraphDataProvider().getMinimumDataSample();
			ISample maxSample = iDataLine.getGraphDataProvider().getMaximumDataSample();
			
			if(minSample == null || maxSample == null){
				count++;
			}
		}
		
		if(dataLines.size()!=count ){
			checkFlag = true;
		}
				
		return checkFlag;
	}
	
	/*
	 * When the Graph is in PAUSED mode. 
	 * Remove Boundary line associated with the given dataline(dLine).
	 */
	@Override
	public void removeBoundaryLine(IDataLine dLine) {
			
		// At most two annotations are taken, matching the min/max pair createBoundaryLine adds,
		// and the scan stops once both are found.
		List<BoundaryAnnotation> boundaryAnnotations = new ArrayList<BoundaryAnnotation>(2);
		for (BoundaryAnnotation annotation : xyGraphExtn.getBoundaryList()) {
			if (annotation.getDataLine().equals(dLine)) {
				boundaryAnnotations.add(annotation);
			} else {
				continue;
			}
			
			if (boundaryAnnotations.size() == 2) {
				break;
			}
		}
		
		// Removal happens after the search loop, so the boundary list is not changed while it is
		// being iterated.
		for (int i = 0; i < boundaryAnnotations.size(); i++) {
			IDataLine iDataLine = boundaryAnnotations.get(i).getDataLine();
			iDataLine.getxAxis().removeListenr(boundaryAnnotations.get(i));
			iDataLine.getyAxis().removeListenr(boundaryAnnotations.get(i));
			xyGraphExtn.getPlotArea().remove(boundaryAnnotations.get(i));
			xyGraphExtn.getBoundaryList().remove(boundaryAnnotations.get(i));
			// Notify Data line that it doesn't contain boundary lines now
			((DataLine)iDataLine).setBoundaryLineContains(false);
		}
	}
	/*
	 * When the Graph is in PAUSED mode. 
	 * Remove Boundary line associated with data-line(s) chosen in the dialogue.
	 */
	@Override
	public void removeBoundaryLines() {
		
		//Check availability of boundary line(s)
		if (xyGraphExtn.getBoundaryList().size() == 0) {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			MessageBox messageBox = new MessageBox(shell,SWT.ICON_ERROR);
	        messageBox.setMessage(GraphMessages.GraphActionHandler_BlankBoundary_ErrorText);
	        messageBox.setText(GraphMessages.GraphActionHandler_Boundary_Error_Title);
	        messageBox.open();
	        return;
		}
		
		pause();
		
		// Distinct lines that own boundaries, in boundary-list order, are offered in the dialog.
		List<IDataLine> tempDataLine = new ArrayList<IDataLine>();
		List<BoundaryAnnotation> boundries = xyGraphExtn.getBoundaryList();
		
		for (BoundaryAnnotation boundaryAnnotation : boundries) {
			
			if(!tempDataLine.contains(boundaryAnnotation.getDataLine())){
				tempDataLine.add(boundaryAnnotation.getDataLine());
			}
		}
		
		if (tempDataLine.size() > 0) {
			RemoveBoundaryDialog annotationDialog = new RemoveBoundaryDialog(Display.getCurrent().getActiveShell(), tempDataLine);
			if (annotationDialog.open() == Window.OK) {
				List<IDataLine> selectDataLines = annotationDialog.getSelectDataLines();
				for (IDataLine iDataLine : selectDataLines) {
					removeBoundaryLine(iDataLine);
				}
			}
		}
	}
	

	/**
	 * Null or empty input is read as "0.0"; parsing follows the default locale, so "1,5" is 1.5
	 * under a German locale but 15 under an English one. A parse failure is logged and returns
	 * null.
	 */
	Number parseInput(String input) {
		Number value = null;
		try {
			if (input == null || input.equals("")) {
				input = "0.0";
			}

			NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
			value = nf.parse(input);

		} catch (Exception e) {
			logger.error("Input Error::{} {}", input + "--", e.getMessage());
		}
		return value;
	}
	
	/**
	 * Formats with the two-decimal pattern and appends the suffix, e.g. 1234.567 and " s" give
	 * "1234.57 s"; a null delta makes format throw, which is logged and yields an empty string.
	 */
	String formatDeltaString(Double deltaValue,String postString) {
		String formatText = "";

		try {
			formatText = cursordataDF.format(deltaValue)+postString;
		} catch (Exception e) {
			logger.error("Input Error::{} {}", deltaValue + "--", e.getMessage());
		}
		return formatText;
	}
	
}
