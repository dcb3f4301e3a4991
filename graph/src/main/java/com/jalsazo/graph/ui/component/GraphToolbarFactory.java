/*
 * Builds the graph's SWT toolbars and keeps their buttons in step with the graph's state.
 * createDefaultToolbar registers two ToolsConfigurationSet objects with the component's
 * configuration manager: one for the given toolbar, and one for an expert toolbar that starts
 * hidden and is shown or hidden by the expert button. Each create method makes one ToolItem whose
 * click calls the graph's action handler, or the graph itself, at the moment of the click. Start,
 * pause, stop, add-cursor and remove-cursor items are stored in itemMap so that propertyChange and
 * the cursor callbacks can enable or disable them later. The constructor needs a graph that
 * already exists, because it subscribes to the graph's cursor events and to its action handler.
 */
package com.jalsazo.graph.ui.component;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.action.GraphActionHandler;
import com.jalsazo.graph.action.IActionHandler;
import com.jalsazo.graph.annotation.CursorAnnotation;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.constant.GraphActionState;
import com.jalsazo.graph.dsp.resampler.ResamplerMode;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.listener.ICursorListener;
import com.jalsazo.graph.ui.component.configuration.DefaultToolBarConfigurationListener;
import com.jalsazo.graph.ui.component.configuration.ToolElement;
import com.jalsazo.graph.ui.component.configuration.ToolsConfigurationSet;
import com.jalsazo.graph.util.GraphUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays three roles for one graph component: item factory for the configuration sets, listener for
 * action-state changes, and listener for cursor additions and removals.
 */
public class GraphToolbarFactory extends AbstractToolFactory<ToolItem, ToolBar>
		implements IGraphToolFactory<ToolItem, ToolBar>, PropertyChangeListener, ICursorListener {

	/**
	 * One logger per factory instance; only the CSV handlers write to it.
	 */
	final Logger logger = LoggerFactory.getLogger(GraphToolbarFactory.class);
	/**
	 * Holds the listener made by the latest createExpert call, so that processExpert can toggle
	 * the expert toolbar without a real click.
	 */
	private SelectionAdapter expertListener;
	/**
	 * Stays null until createDefaultToolbar has run; the expert listener checks for this before
	 * touching it.
	 */
	private ToolBar expertToolbar;

	/**
	 * itemMap and graphComponent are not declared in this class, so this constructor sets them
	 * before anything else can use them.
	 */
	public GraphToolbarFactory(GraphComponent graphComponent) {
		itemMap = new HashMap<String, ToolItem>();
		this.graphComponent = graphComponent;
		defaultToolConfigurationListener = new DefaultToolBarConfigurationListener(this);
		XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();
		// The graph is checked before any listener is registered, so a failed construction leaves
		// no subscription behind.
		if (xyGraphExtn == null) {
			throw new IllegalStateException("Graph Component not yet Created!!!!");
		}
		xyGraphExtn.addCursorListener(this);
		// Subscribing to the action handler is what routes its state events into propertyChange
		// below.
		IActionHandler actionHandler = xyGraphExtn.getAction();
		actionHandler.addListener(this);
	}

	/**
	 * Items appear in the order of the add calls in this method.
	 */
	public void createDefaultToolbar(ToolBar toolbar) {
		ToolsConfigurationSet defaultConfiguration = new ToolsConfigurationSet(toolbar);
		graphComponent.getToolConfigurationManager().addConfiguration(defaultConfiguration);
		defaultConfiguration.addToolConfigurationListener(defaultToolConfigurationListener);
		defaultConfiguration.add(ToolElement.START, true);
		defaultConfiguration.add(ToolElement.PAUSE, true);
		defaultConfiguration.add(ToolElement.STOP, true);
		// The separator is placed straight on the SWT toolbar, outside the configuration set, so
		// it lands wherever the toolbar's item count stands when this line runs.
		new ToolItem(toolbar, SWT.SEPARATOR);

		defaultConfiguration.add(ToolElement.PANN, true);
		defaultConfiguration.add(ToolElement.RUBBERZOOM, true);
		defaultConfiguration.add(ToolElement.CURSORZOOM, true);

		defaultConfiguration.add(ToolElement.CLEARSAMPLES, true);
		defaultConfiguration.add(ToolElement.RESET, true);
		defaultConfiguration.add(ToolElement.SETTINGS, true);
		new ToolItem(toolbar, SWT.SEPARATOR);
		defaultConfiguration.add(ToolElement.EXPERT, true);
		// The expert toolbar is built as a sibling of the main toolbar, under the same parent, so
		// it takes up layout space only while it is visible.
		createExpertToolBar(toolbar.getParent());
	}

	/**
	 * Hidden at creation; the toggle listener in createExpert is the only code shown here that
	 * makes it visible.
	 */
	private void createExpertToolBar(Composite parent) {
		expertToolbar = new ToolBar(parent, SWT.FLAT | SWT.WRAP);
		expertToolbar.setVisible(false);

		ToolsConfigurationSet expertConfiguration = new ToolsConfigurationSet(expertToolbar);
		graphComponent.getToolConfigurationManager().addConfiguration(expertConfiguration);
		// Shares the default configuration listener with the main set, so items on both toolbars
		// are handled the same way.
		expertConfiguration.addToolConfigurationListener(defaultToolConfigurationListener);
		expertConfiguration.add(ToolElement.RESETCURSOR, true);
		expertConfiguration.add(ToolElement.SNAPSHOT, true);
		expertConfiguration.add(ToolElement.ADDCURSOR, true);
		expertConfiguration.add(ToolElement.REMOVECURSOR, true);

		expertConfiguration.add(ToolElement.EXPORTCSV, true);
		expertConfiguration.add(ToolElement.IMPORTCSV, true);
		expertConfiguration.add(ToolElement.ADDMARKER, true);
		expertConfiguration.add(ToolElement.REMOVEMARKER, true);
		expertConfiguration.add(ToolElement.ADDBOUNDARY, true);
		expertConfiguration.add(ToolElement.REMOVEBOUNDARY, true);
		expertConfiguration.add(ToolElement.ADDTHRESHOLD, true);
		expertConfiguration.add(ToolElement.REMOVETHRESHOLD, true);
	}


	protected ToolBar getExpertToolBar() {
		return expertToolbar;
	}

	/**
	 * Unlike start, pause and stop, this item is not put in itemMap, so no state handler can find
	 * it.
	 */
	@Override
	public ToolItem createExpert(ToolBar toolbar) {
		ToolItem expert = createItem(toolbar, ToolElement.EXPERT);
		expertListener = new SelectionAdapter() {
			// The on/off state lives in the listener rather than being read from the toolbar, so
			// each click flips whatever this flag last recorded: false to true shows the toolbar,
			// true to false hides it.
			boolean expertState = false;

			public void widgetSelected(SelectionEvent e) {
				if (getExpertToolBar() == null) {
					return;
				}
				if (expertState) {
					expertState = false;
					getExpertToolBar().setVisible(false);
				} else {
					expertState = true;
					getExpertToolBar().setVisible(true);
				}
			}
		};

		expert.addSelectionListener(expertListener);
		return expert;
	}

	/**
	 * Builds the item by hand instead of through createItem and toggles the toolbar passed in, not
	 * expertToolbar; its flag is separate from the one in the newer overload.
	 */
	@Deprecated
	public ToolItem createExpert(ToolBar toolbar, ToolBar expertToolBar) {
		ToolItem expert = new ToolItem(toolbar, SWT.PUSH);
		expert.setToolTipText(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Expert);
		expert.setImage(GraphUtil.getImageFromPath("icons/toolbar/NATO.png")); //$NON-NLS-1$
		expertListener = new SelectionAdapter() {
			boolean expertState = false;

			public void widgetSelected(SelectionEvent e) {
				if (expertState) {
					expertState = false;
					expertToolBar.setVisible(false);
				} else {
					expertState = true;
					expertToolBar.setVisible(true);
				}
			}
		};
		expert.addSelectionListener(expertListener);
		return expert;
	}

	// Enables or disables start, stop and pause according to the new graph action state.
	public void propertyChange(PropertyChangeEvent evt) {
		// All three checks must pass, so events for other properties, from other sources, or
		// carrying a non-GraphActionState value are ignored.
		if (evt.getPropertyName().equals(GraphActionHandler.GRAPH_ACTION_STATE) && evt.getSource() instanceof GraphActionHandler
				&& evt.getNewValue() instanceof GraphActionState) {
			GraphActionState graphState = (GraphActionState) evt.getNewValue();
			// Items are looked up under these message keys; any that are not found come back null
			// and are skipped by the null checks below.
			ToolItem start = itemMap.get(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Start);
			ToolItem stop = itemMap.get(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Stop);
			ToolItem pause = itemMap.get(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Pause);
			switch (graphState) {

			// Example: a START event disables start and enables stop and pause, so only the
			// actions that make sense while running can be clicked.
			case START:
				if (start != null)
					start.setEnabled(false);
				if (stop != null)
					stop.setEnabled(true);
				if (pause != null)
					pause.setEnabled(true);
				break;
			case STOP:
				if (stop != null)
					stop.setEnabled(false);
				if (start != null)
					start.setEnabled(true);
				if (pause != null)
					pause.setEnabled(false);
				break;
			// Both pause states share one branch: start and stop are enabled and pause is
			// disabled.
			case PAUSE:
			case PAUSE_AND_STOP:
				if (pause != null)
					pause.setEnabled(false);
				if (start != null)
					start.setEnabled(true);
				if (stop != null)
					stop.setEnabled(true);
				break;
			// During an import, all three buttons are disabled; control then falls into default,
			// which only breaks.
			case IMPORTCSV:
				if (start != null)
					start.setEnabled(false);
				if (stop != null)
					stop.setEnabled(false);
				if (pause != null)
					pause.setEnabled(false);
			default:
				break;
			}
		}
	}


	/**
	 * Makes only the bare item from the element's style, text and image. The caller must add any
	 * listener and decide whether to put the item in itemMap.
	 */
	@Override
	public ToolItem createItem(ToolBar toolbar, ToolElement element) {
		ToolItem item = new ToolItem(toolbar, element.getToolBarStyle());
		item.setToolTipText(element.getText());
		item.setImage(element.getImage());
		return item;
	}


	@Override
	public void removeItem(ToolItem item) {
		// The listeners are read from the Selection event only, and each is then removed from both
		// Selection and DefaultSelection.
		Listener[] listeners = item.getListeners(SWT.Selection);
		for (Listener listener : listeners) {
			item.removeListener(SWT.Selection, listener);
			item.removeListener(SWT.DefaultSelection, listener);
		}
		String toRemove = null;
		// Finds the first key that maps to this exact item. Items that were never stored in
		// itemMap leave toRemove null and are simply disposed.
		for (String key : itemMap.keySet()) {
			if (itemMap.get(key).equals(item)) {
				toRemove = key;
				break;
			}
		}
		if (toRemove != null)
			itemMap.remove(toRemove);
		// Disposing comes last, after the item has been unhooked and dropped from the map.
		item.dispose();
	}



	@Override
	public ToolItem createStart(ToolBar toolbar) {
		ToolItem start = createItem(toolbar, ToolElement.START);
		start.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The action handler is fetched at click time, so the button follows whatever
				// graph the component holds at that moment.
				graphComponent.getXyGraphExtn().getAction().start();
			}

		});
		// Start, pause and stop are stored under ToolElement names, and these entries are what
		// removeItem searches.
		itemMap.put(ToolElement.START.getName(), start);
		return start;
	}

	@Override
	public ToolItem createPause(ToolBar toolbar) {
		ToolItem pause = createItem(toolbar, ToolElement.PAUSE);
		pause.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().pause();
			}
		});
		itemMap.put(ToolElement.PAUSE.getName(), pause);
		return pause;
	}

	@Override
	public ToolItem createStop(ToolBar toolbar) {
		ToolItem stop = createItem(toolbar, ToolElement.STOP);
		stop.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().stop();
			}
		});
		itemMap.put(ToolElement.STOP.getName(), stop);
		return stop;
	}

	@Override
	public ToolItem createPann(ToolBar toolbar) {
		ToolItem pann = createItem(toolbar, ToolElement.PANN);
		pann.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().activatePanning();
			}

		});
		return pann;
	}

	@Override
	public ToolItem createRubberZoom(ToolBar toolbar) {
		ToolItem rubberZoom = createItem(toolbar, ToolElement.RUBBERZOOM);
		rubberZoom.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().activateRubberZoom();
			}

		});
		return rubberZoom;
	}

	@Override
	public ToolItem createClearSamples(ToolBar toolbar) {
		ToolItem clear = createItem(toolbar, ToolElement.CLEARSAMPLES);
		clear.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().clear();
			}
		});
		return clear;
	}

	@Override
	public ToolItem createClearDataLines(ToolBar toolbar) {
		ToolItem clear = createItem(toolbar, ToolElement.CLEARDATALINE);
		clear.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();
				// Iterating over a copy lets removeDataLine change the graph's own list without
				// disturbing this loop.
				List<IDataLine> tempDataLineList = new ArrayList<>(xyGraphExtn.getDataLineList());
				for (IDataLine dataLine : tempDataLineList) {
					// Only lines in the IMPORTCSV state are removed; every other line stays on the
					// graph.
					if (dataLine.getDataLineState() == DataLineState.IMPORTCSV)
						xyGraphExtn.removeDataLine(dataLine);
				}
				tempDataLineList.clear();
			}
		});
		return clear;
	}

	@Override
	public ToolItem createReset(ToolBar toolbar) {
		ToolItem reset = createItem(toolbar, ToolElement.RESET);
		reset.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().resetGraph();
			}
		});
		return reset;
	}

	@Override
	public ToolItem createSnapshot(ToolBar toolbar) {
		ToolItem snapshot = createItem(toolbar, ToolElement.SNAPSHOT);
		snapshot.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().saveSnapshot();
			}
		});
		return snapshot;
	}

	@Override
	public ToolItem createSetting(ToolBar toolbar) {
		ToolItem setting = createItem(toolbar, ToolElement.SETTINGS);
		setting.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().activateSetting();
			}
		});
		return setting;
	}

	/**
	 * Needs createExpert to have run first, since expertListener is null until then. The null
	 * event is fine because the listener never reads it.
	 */
	protected void processExpert() {
		expertListener.widgetSelected(null);
	}

	@Override
	public ToolItem createRestoreCursor(ToolBar toolbar) {
		ToolItem restore = createItem(toolbar, ToolElement.RESETCURSOR);
		restore.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().restoreAction();
			}
		});
		return restore;
	}

	@Override
	public ToolItem createAddCursor(ToolBar toolbar) {
		ToolItem addCursor = createItem(toolbar, ToolElement.ADDCURSOR);
		addCursor.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().addCursor();
			}
		});
		// Kept in itemMap so the cursor callbacks can find this item and enable or disable it.
		itemMap.put(ToolElement.ADDCURSOR.getName(), addCursor);
		return addCursor;
	}

	@Override
	public ToolItem createRemoveCursor(ToolBar toolbar) {
		ToolItem removeCursor = createItem(toolbar, ToolElement.REMOVECURSOR);
		removeCursor.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().removeCursor();
			}
		});
		itemMap.put(ToolElement.REMOVECURSOR.getName(), removeCursor);
		return removeCursor;
	}

	@Override
	public ToolItem createCursorZoom(ToolBar toolbar) {
		ToolItem cursorZoom = createItem(toolbar, ToolElement.CURSORZOOM);
		cursorZoom.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().performCursorZoom();
			}
		});
		return cursorZoom;
	}

	@Override
	public ToolItem createExportCSV(ToolBar toolbar) {
		ToolItem exportCSV = createItem(toolbar, ToolElement.EXPORTCSV);
		exportCSV.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The shell is fetched before the empty check because both the no-data alert and
				// the error alert below use it.
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				// With no data lines, the error box is shown and the handler returns before any
				// file dialog opens.
				if (graphComponent.getXyGraphExtn().getDataLineList().size() == 0) {
					MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR);
					messageBox.setMessage(GraphMessages.GraphActionHandler_NoDataLine_Alert_Text);
					messageBox.setText(GraphMessages.GraphActionHandler_ExportCSV_Alert_Title);
					messageBox.open();
					return;
				}
				String userHome = System.getProperty("user.home");
				String filePath = GraphUtil.openFileDialog(toolbar.getParent(), SWT.SAVE, "Export diagram data to CSV",
						new String[] { "*.csv" }, userHome);
				// A null path ends the handler without exporting.
				if (filePath != null) {
					try {
						// A failed export is logged and shown to the user in an error box.
						graphComponent.getXyGraphExtn().getAction().exportCSV(filePath, null);
					} catch (IOException ex) {
						logger.error("Error occured while exporting diagram data to CSV-{}", ex);
						MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR);
						messageBox.setMessage("Error occurred while exporting diagram data to CSV: " + ex.getMessage());
						messageBox.setText(GraphMessages.GraphActionHandler_ExportCSV_Alert_Title);
						messageBox.open();
					}
				}

			}
		});
		return exportCSV;
	}

	@Override
	public ToolItem createImportCSV(ToolBar toolbar) {
		ToolItem importCSV = createItem(toolbar, ToolElement.IMPORTCSV);
		importCSV.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();

				String userHome = System.getProperty("user.home");
				String filePath = GraphUtil.openFileDialog(toolbar.getParent(), SWT.OPEN, "Import diagram data from CSV",
						new String[] { "*.csv" }, userHome);
				if (filePath != null) {
					try {
						// When the graph is empty, the prompt is skipped and the file is imported
						// with the last argument false, the same as the yes branch minus the
						// clearing.
						if (xyGraphExtn.getDataLineList().size() > 0) {
							// Ask whether to clear the graph (yes) or merge the imported data (no)
							Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
							MessageBox messageBox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.YES | SWT.NO);
							messageBox.setText(GraphMessages.GraphToolbarFactory_Messagebox_Title);
							messageBox.setMessage(GraphMessages.GraphToolbarFactory_Graph_ClearTitle);
							// Yes clears the graph and then imports with the last argument false.
							// No imports with true and keeps the existing lines. Any other button
							// id does nothing.
							int buttonID = messageBox.open();
							switch (buttonID) {
							case SWT.YES:
								graphComponent.getXyGraphExtn().clearGraph();
								graphComponent.getXyGraphExtn().getAction().importCSV(filePath, null, false);
								break;
							case SWT.NO:
								graphComponent.getXyGraphExtn().getAction().importCSV(filePath, null, true);
								break;
							}
						} else {
							graphComponent.getXyGraphExtn().getAction().importCSV(filePath, null, false);
						}
					} catch (IOException ex) {
						logger.error("Error occured while exporting diagram data to CSV-{}", ex);
					}
				}
			}
		});
		return importCSV;
	}

	@Override
	public ToolItem createMergeCSV(ToolBar toolbar) {
		ToolItem mergeCSV = createItem(toolbar, ToolElement.MERGECSV);
		mergeCSV.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String userHome = System.getProperty("user.home");
				String filePath = GraphUtil.openFileDialog(toolbar.getParent(), SWT.OPEN, "Import diagram data from CSV",
						new String[] { "*.csv" }, userHome);
				if (filePath != null) {
					try {
						// Always calls with the last argument true and never prompts, which
						// matches the no branch of the import button.
						graphComponent.getXyGraphExtn().getAction().importCSV(filePath, null, true);
					} catch (IOException ex) {
						logger.error("Error occured while exporting diagram data to CSV-{}", ex);
					}
				}
			}
		});
		return mergeCSV;
	}

	@Override
	public ToolItem createAddMarker(ToolBar toolbar) {
		ToolItem addMarker = createItem(toolbar, ToolElement.ADDMARKER);
		addMarker.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().addMarker();
			}
		});
		return addMarker;
	}

	@Override
	public ToolItem createRemoveMarker(ToolBar toolbar) {
		ToolItem removeMarker = createItem(toolbar, ToolElement.REMOVEMARKER);
		removeMarker.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().removeMarker();
			}
		});
		return removeMarker;
	}

	@Override
	public ToolItem createAddBoundaryLine(ToolBar toolbar) {
		ToolItem addBoundary = createItem(toolbar, ToolElement.ADDBOUNDARY);
		addBoundary.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().addBoundaryLines();
				
			}
		});
		return addBoundary;
	}


	@Override
	public ToolItem createRemoveBoundaryLine(ToolBar toolbar) {
		// Stays enabled, like Remove Marker: removeBoundaryLines reports when there is no boundary.
		ToolItem removeBoundary = createItem(toolbar, ToolElement.REMOVEBOUNDARY);
		removeBoundary.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().removeBoundaryLines();
			}
		});
		return removeBoundary;
	}

	@Override
	public ToolItem createAddThresholdLine(ToolBar toolbar) {
		ToolItem addThreshold = createItem(toolbar, ToolElement.ADDTHRESHOLD);
		addThreshold.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().addThreshold();
			}
		});
		return addThreshold;
	}

	@Override
	public ToolItem createRemoveThresholdLine(ToolBar toolbar) {
		ToolItem removeThreshold = createItem(toolbar, ToolElement.REMOVETHRESHOLD);
		removeThreshold.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().removeThreshold();
			}
		});
		return removeThreshold;
	}

	@Override
	public ToolItem createUndo(ToolBar toolbar) {
		ToolItem item = createItem(toolbar, ToolElement.UNDO);
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().activateUndo();
			}
		});
		return item;
	}

	@Override
	public ToolItem createRedo(ToolBar toolbar) {
		ToolItem item = createItem(toolbar, ToolElement.REDO);
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().activateRedo();
			}
		});
		return item;
	}

	@Override
	public ToolItem createResampleNative(ToolBar toolbar) {
		ToolItem item = createItem(toolbar, ToolElement.RESAMPLENATIVE);
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The three resample buttons set the mode on the graph directly instead of going
				// through the action handler.
				graphComponent.getXyGraphExtn().setResamplerMode(ResamplerMode.NATIVE);
			}
		});
		return item;
	}

	@Override
	public ToolItem createResampleAverage(ToolBar toolbar) {
		ToolItem item = createItem(toolbar, ToolElement.RESAMPLEAVERAGE);
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().setResamplerMode(ResamplerMode.AVERAGE);
			}
		});
		return item;
	}

	@Override
	public ToolItem createResampleMaxValue(ToolBar toolbar) {
		ToolItem item = createItem(toolbar, ToolElement.RESAMPLEMAXVALUE);
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().setResamplerMode(ResamplerMode.MAX);
			}
		});
		return item;
	}
	@Override
	public void cursorAdded(CursorAnnotation cursorAnnotation) {
		XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();
		ToolItem toolItemAddCursor = itemMap
				.get(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Addcursor);
		// Adding a cursor while the graph is running moves the action state to PAUSE; other states
		// are left as they are.
		if (xyGraphExtn.getAction().getCurrentState() == GraphActionState.START) {
			xyGraphExtn.getAction().setCurrentState(GraphActionState.PAUSE);
		}
		// The item is disabled only when the count is exactly two. Example: adding the second
		// cursor makes the size 2 and disables add-cursor.
		if (xyGraphExtn.getCursorList().size() == 2) {
			toolItemAddCursor.setEnabled(false);
		}
	}
	@Override
	public void cursorUpdated(XYGraphExt xyGraphExtn) {}

	@Override
	public void cursorRemove(CursorAnnotation cursorAnnotation) {
		XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();
		ToolItem toolItemAddCursor = itemMap.get(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Addcursor);
		// Any count below two enables add-cursor again. Example: removing one of two cursors
		// leaves 1, and the button becomes clickable.
		if (xyGraphExtn.getCursorList().size() < 2) {
			toolItemAddCursor.setEnabled(true);
		}
	}

	@Override
	public ToolItem createExpandXAxis(ToolBar toolbar) {
		ToolItem item = createItem(toolbar, ToolElement.EXPANDXAXIS);
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Like the action buttons above, the handler is looked up at click time, not when
				// the item is built.
				graphComponent.getXyGraphExtn().getAction().expandXAxis();
			}
		});
		return item;
	}

}
