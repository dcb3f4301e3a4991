package com.jalsazo.graph.action;

import com.jalsazo.graph.annotation.CursorAnnotation;
import com.jalsazo.graph.constant.GraphActionState;
import com.jalsazo.graph.graphDataLine.IDataLine;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.figures.Trace;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for supporting Action Handling
 *
 * Manages user interface actions (start, stop, import/export, etc.)
 * and coordinates between UI actions and underlying chart operations.
 */
public interface IActionHandler {

	/**
	 * Perform START Operation
	 */
	void start();

	/**
	 * Perform STOP Operation
	 */
	void stop();

	/**
	 * Perform Pause operation
	 */
	void pause();

	/**
	 * @param stopUpdate
	 */
	void pause(boolean stopUpdate);

	/**
	 * Execute CLEAR Operation
	 */
	void clear();

	/**
	 * show add annonation dialogs.
	 */
	void showAddAnnotationDialog();

	/**
	 * show remove annotation dialog
	 */
	void showRemoveAnnotationDialog();

	/**
	 * Unlike zooming, this has no vertical or horizontal variant in this interface.
	 */
	void autoScale();

	/**
	 * activate rubber zoom.
	 */
	void activateRubberZoom();

	/**
	 * activate vertical zoom.
	 */
	void activateVerticalZoom();

	/**
	 * activate horizontal zoom
	 */
	void activateHorizontalZoom();

	/**
	 * activate zoom IN
	 */
	void activateZoomIN();

	/**
	 * activate zoom out
	 */
	void activateZoomOut();

	/**
	 * activate vertical zoom IN
	 */
	void activateVerticalZoomIN();

	/**
	 * activate horizontal zoom IN
	 */
	void activateHorizontalZoomIN();

	/**
	 * activate vertical zoom out.
	 */
	void activateVerticalZoomOut();

	/**
	 * activate horizontal zoom out.
	 */
	void activateHorizontalZoomOut();

	/**
	 * activate panning capabilities
	 */
	void activatePanning();

	/**
	 * activate undo
	 */
	void activateUndo();

	/**
	 * activate redo
	 */
	void activateRedo();

	/**
	 * Save a snapshot of the XYGraph to a file by using properties in an existing
	 * ArrayList collection If the specific path exists and the file controllers do
	 * not report and error when trying to create the file, Export as IMAGE
	 */
	void saveSnapshot();

	/**
	 * Save a snapshot of the XYGraph to a file by using the passed filePath (incl
	 * file extension).
	 *
	 * @param filePath
	 */
	void saveSnapshot(String filePath);

	/**
	 * Launch XYGraph configuration dialog for editing the settings
	 */
	void activateSetting();

	/**
	 * Takes and returns nothing, so whatever is restored comes from state the implementation
	 * keeps. Callers cannot choose what is restored or learn whether anything was.
	 */
	void restoreAction();

	/**
	 * add threshold
	 */
	void addThreshold();

	/**
	 *
	 * add cursor and annotation lines to the graph
	 *
	 * @return true
	 */
	boolean addCursor();

	/**
	 * launch the dialog that provides the acquisition & adding of data values to be
	 * placed as a marker
	 */
	void addMarker();

	/**
	 *
	 * @return Map of Cursor data
	 */
	Map<CursorAnnotation, Map<Trace, ISample>> getCursordata();

	/**
	 *
	 * @return GraphActionState
	 */
	GraphActionState getCurrentState();

	/**
	 *
	 * @param currentState
	 */
	void setCurrentState(GraphActionState currentState);

	/**
	 *
	 * @param filePath   - String
	 * @param monitor    - IProgressMonitor
	 * @param merge      - True if the imported lines are added to the existing ones, False
	 *                   when the graph was cleared before
	 * @throws IOException - IO Exception
	 */
	void importCSV(String filePath, IProgressMonitor monitor, boolean merge) throws IOException;

	/**
	 * Do the Manual import of data lines
	 */
	void importManually(String filePath, IProgressMonitor monitor, String unit, String label, Double min, Double max,
			List<ISample> sampleList);

	/**
	 * 
	 * @param filePath
	 * @param monitor
	 * @throws IOException
	 */
	void exportCSV(String filePath, IProgressMonitor monitor) throws IOException;

	/**
	 * remove threshold
	 */
	void removeThreshold();

	/**
	 * remove cursor
	 *
	 * @return true - remove cursor
	 */
	boolean removeCursor();

	/**
	 * remove marker
	 */
	void removeMarker();

	/**
	 * perform cursor zoom
	 */
	void performCursorZoom();

	/**
	 * reset graph.
	 */
	void resetGraph();

	/**
	 * add boundary to graph.
	 */
	void addBoundaryLines();

	/**
	 *
	 * @param iDataLine IDataLine
	 * @return is dataline should have boundary
	 */
	boolean createBoundaryLine(IDataLine iDataLine);

	/**
	 *
	 * @param iDataLine the dataline to be removed the boundary from
	 */
	void removeBoundaryLine(IDataLine iDataLine);

	/**
	 * Remove all boundary from the graph.
	 */
	void removeBoundaryLines();

	/**
	 *
	 * @param propertyChangeListener
	 */
	void addListener(PropertyChangeListener propertyChangeListener);

	/**
	 *
	 * @param propertyChangeListener
	 */
	void removeListener(PropertyChangeListener propertyChangeListener);

	/**
	 * Registration goes through addListener and removeListener. The interface does not say whether
	 * this list is a live view, so callers should not change listeners by mutating it.
	 */
	List<PropertyChangeListener> getListeners();

	/**
	 * Takes no range, so how far the axis is expanded is decided entirely by the implementation.
	 */
	void expandXAxis();

	/**
	 * Unlike importCSV, this declares no IOException, so failures cannot reach the caller as a
	 * checked exception. The bounds are boxed Double, so null is a legal argument and each
	 * implementation decides what it means. The Object parameter gives the compiler no check on
	 * what is passed.
	 */
	void importSamplesManually(IProgressMonitor monitor, Object id, String traceName, Double dataMin, Double dataMax,
			List<ISample> samples);

}
