package com.jalsazo.graph.ui.component;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.action.GraphActionHandler;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.constant.GraphActionState;
import com.jalsazo.graph.constant.GraphPropertyEnum;
import com.jalsazo.graph.constant.GraphState;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.handler.LoadSaveHandler;
import com.jalsazo.graph.listener.IGraphListener;
import com.jalsazo.graph.model.graphstate.GraphStateDataLineModel;
import com.jalsazo.graph.model.graphstate.GraphStateUIModel;
import com.jalsazo.graph.ui.component.configuration.ToolConfigurationManager;
import com.jalsazo.measurement.presentation.AbsMeasurementUpdateConsumer;
import com.jalsazo.measurement.presentation.manager.IUpdateManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolBar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridges an update manager and the graph: it receives measurement values, keeps data lines in
 * step with the graph action state, and subscribes or unsubscribes lines as START/STOP events
 * arrive.
 */
public class GraphComponent implements AbsMeasurementUpdateConsumer,
		PropertyChangeListener, IGraphListener {

	private XYGraphExt xyGraphExtn;
	private Composite toolbarComposite;
	// graph Composite with toolbar composite and Sash form composite which
	// covers detail compoisoite and graph component.
	private GraphComposite graphComposite;
	// injectable update manager .
	private IUpdateManager updateManager;

	private LoadSaveHandler loadSaveHandler;

	private boolean enableAxisLegend;

	private ToolConfigurationManager toolConfigurationManager;

	private static Logger logger = LoggerFactory
			.getLogger(GraphComponent.class);

	/**
	 * Appended to the X axis name to form the default title of LIVE lines.
	 */
	public static final String LIVE_TEXT = "-LIVE";

	/**
	 * Matches text ending in '#' followed by digits, e.g. "mV#2" matches while "mV" and "mV#" do
	 * not; such units and X titles are rejected when adding.
	 */
	public static final String UNIT_CHECK_REGEX = "^.*#\\d+$";

	ExecutorService executorService = Executors.newFixedThreadPool(1, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Default constructor initialize the graph with the tool bar and Axis
	 * panels .
	 */
	public GraphComponent() {
		this(true);
	}

	/**
	 * Constructor to enable or disable the axis legend.
	 * 
	 * @param enableAxisLegend
	 */
	public GraphComponent(boolean enableAxisLegend) {
		this.enableAxisLegend = enableAxisLegend;
	}

	/**
	 * Create composite. includes toolbar, graph and details panel.
	 * 
	 * @param parent
	 * @return
	 */
	public GraphComposite createGraphComponent(Composite parent,
			IUpdateManager pUpdateManager) {
		return this.createGraphComponent(parent, pUpdateManager, null, null);
	}

	public GraphComposite createGraphComponent(Composite parent,
			IUpdateManager pUpdateManager, Axis XAxis, Axis YAxis) {
		toolConfigurationManager = new ToolConfigurationManager();
		updateManager = pUpdateManager;

		graphComposite = new GraphComposite(parent, SWT.NONE,
				enableAxisLegend, XAxis, YAxis);

		toolbarComposite = graphComposite.getToolbarComposite();
		xyGraphExtn = graphComposite.getXyGraphExtn();
		xyGraphExtn.getAction().addListener(this);
		xyGraphExtn.addGraphListener(this);
		loadSaveHandler = new LoadSaveHandler(xyGraphExtn);

		return graphComposite;
	}

	/**
	 * Get this handled Load and save handler.
	 * 
	 * @return
	 */
	public LoadSaveHandler getLoadSaveHandler() {
		return loadSaveHandler;
	}

	/**
	 * Get Inner implementation of xyGraph.
	 * 
	 * @return
	 */
	public XYGraphExt getXyGraphExtn() {
		return xyGraphExtn;
	}

	public GraphComposite getGraphComposite() {
		return graphComposite;
	}

	public IUpdateManager getUpdateManager() {
		return updateManager;
	}

	/**
	 * A entry point for update the data line.This this only for 'LIVE' graph
	 * where the x axis needs to be CurrentLocalTimeInMillis.
	 * 
	 * @param id
	 * @param value
	 */
	public synchronized void updateMeasurement(final Object id,
			Number xValue, final Number value) {
		updateMeasurement(id, xValue, DataLineState.LIVE, value);
	}

	/**
	 * Generic update measurement method.Update the particular data line
	 * specified with value.
	 * 
	 * @param id
	 * @param xAxisValue
	 * @param dataLineState
	 * @param value
	 */
	public synchronized void updateMeasurement(final Object id,
			Number xAxisValue, DataLineState dataLineState, final Number value) {
		final IDataLine dataLine = xyGraphExtn.getDataLineByID(id);
		if (dataLine == null) {
			logger.warn("No dataLine present on id-" + id);
			return;
		}

		switch (dataLineState) {
		case LIVE:
			// if null for LIVE update then use the system milli seconds.
			if (xAxisValue == null || xAxisValue.doubleValue() <= 0) {
				xAxisValue = System.currentTimeMillis();
			}
			break;
		default:
			break;
		}

		// Values arriving after the canvas is gone are dropped without an error.
		if (xyGraphExtn.getCanvas().isDisposed()) {
			logger.debug("Graph Canvas Disposed!!!!!!");
			return;
		}

		// Values are read as primitives here, in the caller's thread, before the handoff. The
		// updates then run one after the other on the executor's daemon thread, in arrival order,
		// so this synchronized method returns at once and the thread does not keep the JVM alive.
		final double xVal = xAxisValue.doubleValue();
		final double yVal = value.doubleValue();
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				dataLine.updateData(xVal, yVal);
			}
		});
	}

	/**
	 * add a <code>Measurement</code> with specified ID,Unit,Value Range. Call
	 * for 'Live' graphs where x axis value is null.
	 * 
	 * @param id
	 * @param name
	 * @param unit
	 * @param minValue
	 * @param maxValue
	 */
	public synchronized void addMeasurement(Object id, String name, String unit,
			Double minValue, Double maxValue) {
		addMeasurement(id, name, unit, null, DataLineState.LIVE, minValue,
				maxValue);
	}

	public synchronized void addMeasurement(Object id, String name, String unit,
			String pXAxisTitle, final DataLineState dataLineState,
			Double minValue, Double maxValue) {
		logger.debug("Add Measurement-->{}-{}", id, name);

		// The null checks throw, while the pattern checks below only show a dialog and return
		// without adding.
		if (id == null || unit == null || name == null) {
			throw new IllegalArgumentException("ID/Unit/name is Null");
		}
		// The dialog is parented to the graph shell and blocks until dismissed, so this must run
		// on the UI thread after createGraphComponent.
		if (unit != null && unit.matches(UNIT_CHECK_REGEX)) {
			MessageBox messageBox = new MessageBox(xyGraphExtn.getCanvas()
					.getShell(), SWT.ICON_ERROR);
			messageBox
					.setMessage(GraphMessages.DataLine_Unit_Vlidation_Text
							+ unit);
			messageBox
					.setText(GraphMessages.DataLine_Unit_Validation_Alert_Title);
			messageBox.open();
			return;
		}

		if (pXAxisTitle != null && pXAxisTitle.matches(UNIT_CHECK_REGEX)) {
			MessageBox messageBox = new MessageBox(xyGraphExtn.getCanvas()
					.getShell(), SWT.ICON_ERROR);
			messageBox
					.setMessage(GraphMessages.DataLine_DataLine_XAxis_Vlidation_Text
							+ pXAxisTitle);
			messageBox
					.setText(GraphMessages.DataLine_Unit_Validation_Alert_Title);
			messageBox.open();
			return;
		}

		// A second add with the same id throws instead of replacing the line.
		final IDataLine dataLine = xyGraphExtn.getDataLineByID(id);
		if (dataLine != null) {
			logger.info("Same dataLine Already Present for ID {}", id);
			throw new IllegalArgumentException("ID already present !!!!" + id);
		}

		String xAxisTitle = pXAxisTitle;
		String yAxisTitle = unit;

		GraphStateDataLineModel dlModel = null;
		GraphStateUIModel gsuiModel = xyGraphExtn.getGraphStateUIModel();
		if (gsuiModel != null) {

			List<GraphStateDataLineModel> dataLineModelList = gsuiModel
					.getDataLineModelList();

			// A saved UI state entry with this id supplies both axis titles. No break, so the last
			// matching entry wins.
			for (GraphStateDataLineModel graphStateDataLineModel : dataLineModelList) {
				if (graphStateDataLineModel.getDataLineId().equals(id.toString())) {
					dlModel = graphStateDataLineModel;
				}
			}

		}

		// Without saved state, a LIVE line gets "<X axis name>-LIVE" as X title. Other states keep
		// pXAxisTitle, which may be null.
		if (dlModel == null) {
			switch (dataLineState) {
			case LIVE:
				xAxisTitle = getLiveXAxisTitle();
				break;
			default:
				break;
			}
		} else {
			xAxisTitle = dlModel.getxAxisTitle();
			yAxisTitle = dlModel.getyAxisTitle();
		}

		try {
			// currentState is read before the IMPORTCSV to STOP switch, so the subscription check
			// below sees the old state. The new line itself gets the state after the switch.
			GraphActionState currentState = xyGraphExtn.getAction()
					.getCurrentState();
			if (currentState == GraphActionState.IMPORTCSV) {
				xyGraphExtn.getAction().setCurrentState(GraphActionState.STOP);
			}

			IDataLine dLine = xyGraphExtn.addDataLine(xAxisTitle, yAxisTitle,
					name, id, dataLineState);
			dLine.setGraphActionState(xyGraphExtn.getAction().getCurrentState());
			// The caller's range applies only when no saved state was applied and min < max
			// strictly. Equal, reversed or partly null bounds are ignored.
			if (!xyGraphExtn.applyGraphStateUIModel(dLine)) {
				if (minValue != null && maxValue != null && minValue < maxValue) {
					Range range = new Range(minValue, maxValue);
					dLine.setProperty(GraphPropertyEnum.YAxisSetRange, range);
				}
			}
			xyGraphExtn.setGraphState(GraphState.NORMAL);

			if (updateManager != null) {
				// Only subscribe at once if the graph is already running; otherwise the next START
				// event subscribes every line through startUpdate.
				if (currentState == GraphActionState.START) {
					updateManager.addMeasurement(id, this);
				}
			}
		} catch (Exception ex) {
			logger.error("Internal Error while adding measurement" + ex);
		}

	}

	/**
	 * Get the Live x axis title.
	 * 
	 * @return
	 */
	public static String getLiveXAxisTitle() {
		return GraphMessages.GraphComponent_XAxisName+ LIVE_TEXT;
	}

	/**
	 * Remove Data line present on the particular ID.
	 * 
	 * @param id
	 */
	public synchronized void removeMeasurement(Object id) {
		logger.debug("Remove Measurement->" + id);
		IDataLine line = getXyGraphExtn().getDataLineByID(id);

		if (line == null) {
			logger.debug("Data Line not present to remove!!-->{}", id);
			return;
		}
		getXyGraphExtn().removeDataLine(line);
		// Once only CSV lines remain, both graph and action state revert to IMPORTCSV.
		if (getXyGraphExtn().isAllCSVDataLines()) {
			xyGraphExtn.setGraphState(GraphState.IMPORTCSV);
			xyGraphExtn.getAction().setCurrentState(GraphActionState.IMPORTCSV);
		}
	}

	/**
	 * Start the update of the data present for the each data line.
	 */
	public void startUpdate() {
		// Registers every current line regardless of its state; does nothing without an update
		// manager.
		if (updateManager != null) {
			List<IDataLine> dataLineList = xyGraphExtn.getDataLineList();
			for (IDataLine dataLine : dataLineList) {
				updateManager.addMeasurement(dataLine.getDataLineID(), this);
			}
		}
	}

	/**
	 * Stop the update of the data present for that data line.
	 */
	public void stopUpdate() {
		if (updateManager != null) {
			List<IDataLine> dataLineList = xyGraphExtn.getDataLineList();
			for (IDataLine dataLine : dataLineList) {
				updateManager.removeMeasurement(dataLine.getDataLineID(), this);
			}
		}
	}

	/**
	 * Same as stopUpdate, but passes waitForRunningThread through to the manager for each line.
	 */
	public void stopUpdate(boolean waitForRunningThread) {
		if (updateManager != null) {
			List<IDataLine> dataLineList = xyGraphExtn.getDataLineList();
			for (IDataLine dataLine : dataLineList) {
				updateManager.removeMeasurement(dataLine.getDataLineID(), this,
						waitForRunningThread);
			}
		}
	}

	public void pauseUpdate() {
		
	}

	/**
	 * create toolbar.
	 * 
	 * @return the integrated tool bar with down side placement in the graph
	 *         composite.
	 */
	public ToolBar createIntegratedToolbar() {
		Object layoutData = toolbarComposite.getLayoutData();
		// The toolbar row starts excluded from the grid layout. Clearing exclude makes it take
		// space, which relies on the GridData set by GraphComposite.
		if (layoutData instanceof GridData) {
			((GridData) layoutData).exclude = false;
		} else {
			throw new UnsupportedOperationException("Not able to create ToolBar");
		}
		return new ToolBar(toolbarComposite, SWT.FLAT | SWT.WRAP);
	}

	public Menu createIntegratedPopupMenu() {
		// Requires createGraphComponent to have run first. The menu replaces any menu already on
		// the canvas.
		if (xyGraphExtn == null) {
			throw new UnsupportedOperationException("Graph Not yet created!!!!");
		}
		Menu menu = new Menu(xyGraphExtn.getCanvas());
		xyGraphExtn.getCanvas().setMenu(menu);
		return menu;
	}

	/**
	 * Clear the data lines present in the graph.
	 */
	public void clear() {
		xyGraphExtn.getAction().clear();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only GRAPHACTION_STATE events from a GraphActionHandler carrying a GraphActionState are
		// acted on. PAUSE_AND_STOP differs from STOP by waiting on running threads.
		if (!evt.getPropertyName().equals(GraphActionHandler.GRAPH_ACTION_STATE)
				|| !(evt.getSource() instanceof GraphActionHandler)
				|| !(evt.getNewValue() instanceof GraphActionState)) {
			return;
		}

		GraphActionState graphState = (GraphActionState) evt.getNewValue();

		switch (graphState) {
		case START:
			startUpdate();
			break;
		case STOP:
			stopUpdate();
			break;
		case PAUSE_AND_STOP:
			stopUpdate(true);
			break;
		default:
			// ignore rest....
		}
	}

	/**
	 * @param id
	 * @return
	 */
	public String getFormatPattern(Object id) {
		IDataLine dataLineByID = xyGraphExtn.getDataLineByID(id);
		if (dataLineByID == null) {
			throw new IllegalArgumentException("Wrong id" + id);
		}
		return dataLineByID.getFormatPattern();

	}

	/**
	 * @param id
	 * @param formatPattern
	 */
	public void setFormatPattern(Object id, String formatPattern) {
		IDataLine dataLineByID = xyGraphExtn.getDataLineByID(id);
		if (dataLineByID == null) {
			throw new IllegalArgumentException("Wrong id" + id);
		}
		dataLineByID.setFormatPattern(formatPattern);
	}

	@Override
	public void dataLineAdd(IDataLine dataLine) {

	}

	@Override
	public void dataLineRemove(IDataLine dataLine) {
		// startUpdate subscribes every line, whatever its state, so every line is unsubscribed.
		if (updateManager != null) {
			updateManager.removeMeasurement(dataLine.getDataLineID(), this);
		}
	}

	@Override
	public void updateDataLine(IDataLine dataLine) {

	}

	@Override
	public void dataLineClear(List<IDataLine> dataLines) {
		for (IDataLine iDataLine : dataLines) {
			dataLineRemove(iDataLine);
		}
	}

	@Override
	public void dataLineDisable(IDataLine dataLine) {

	}

	@Override
	public void dataLineEnable(IDataLine dataLine) {

	}

	/**
	 * Get the present measurements from update manager if the update manager
	 * provides the such facility..
	 * 
	 * @return
	 */
	public Object[] getMeasurementIDs() {
		// Returns null, not an empty array, when no update manager is set.
		if (updateManager == null) {
			return null;
		}
		return updateManager.getMeasurementIDs();
	}

	public ToolConfigurationManager getToolConfigurationManager() {
		return toolConfigurationManager;
	}

}
