/*
 * Shows the graph's data lines in a checkbox tree grouped by source, and lets the user toggle line
 * visibility, change trace colors, move lines between x and y axes and delete whole groups. The
 * group list is built from the graph's lines when the component is created, then kept in step by a
 * graph listener that adds, removes and clears entries. That list is also the viewer's input. Each
 * column's label provider creates one editor widget per tree item and stores it on the item, so
 * later refreshes update it rather than adding another. User actions change the graph first, then
 * call updateComponent, which recomputes check states from line visibility and refreshes the tree.
 */
package com.jalsazo.graph.ui.component;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.extn.AxisExtn;
import com.jalsazo.graph.graphDataLine.DataLine;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.listener.IGraphListener;
import com.jalsazo.graph.model.AxisSetupDataLineModel;
import com.jalsazo.graph.model.AxisSetupModel;
import com.jalsazo.graph.ui.dialog.TreeViewerCheckStateHandlerExtn;
import com.jalsazo.measurement.presentation.util.ColorSelectorExt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.util.XYGraphMediaFactory;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class AxisSetupComponent {
	XYGraphExt xyGraphExt;
	CheckboxTreeViewer checkboxTreeViewer;
	/**
	 * Top-level groups of the tree. This same list object is passed to setInput, so any change to
	 * it shows only after updateComponent refreshes the viewer.
	 */
	List<AxisSetupModel> axisModelList;
	/**
	 * Built with a back reference to this component; dataLineAdd uses it to check the row of a
	 * newly added line.
	 */
	TreeViewerCheckStateHandlerExtn checkStateHandler;

	/**
	 * Input is a List of groups. Each group's children are its line entries, and line entries are
	 * leaves because getChildren returns an empty array for them.
	 */
	private static class TreeContentProvider implements ITreeContentProvider {
		public TreeContentProvider() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof List<?>) {
				return ((List<?>) parentElement).toArray();
			} else if (parentElement instanceof AxisSetupModel) {
				AxisSetupModel axisSetupModel = (AxisSetupModel) parentElement;
				return axisSetupModel.getChilds().toArray();
			}
			return new Object[0];
		}

		/**
		 * Only line entries report a parent, their group; groups are top level and return null.
		 */
		public Object getParent(Object element) {
			if (element instanceof AxisSetupDataLineModel) {
				AxisSetupDataLineModel axisSetupDataLineModel = (AxisSetupDataLineModel) element;
				return axisSetupDataLineModel.getParent();
			}
			return null;
		}

		public boolean hasChildren(Object element) {
			if (getChildren(element).length > 0)
				return true;
			else
				return false;
		}
	}

	/**
	 * Combo entries that mean "put this line on a new axis". The selection handlers compare the
	 * chosen text against them with equals.
	 */
	private static final String YAxis_ASSIGN_AXIS_TITLE = GraphMessages.AxisSetupComponent_Combo_Default_YAxis_Text;
	private static final String XAxis_ASSIGN_AXIS_TITLE = GraphMessages.AxisSetupComponent_Combo_Default_XAxis_Text;

	/**
	 * Keys under which each tree item stores its editor widgets via setData. A non-null value
	 * tells the label providers that the widget already exists for that item.
	 */
	public static final String COLOR_BUTTON_ITEM_ID = "color_button";
	public static final String XAXIS_ITEM_ID= "xaxis";
	public static final String YAXIS_ITEM_ID = "yaxis";
	public static final String CSV_DELETE_ITEM_ID= "CSV_Delete";

	/**
	 * Maps a group's line state to whether that group gets a delete button. A missing entry or
	 * false means no button.
	 */
	private Map<DataLineState, Boolean> lineStateMap; 

	public AxisSetupComponent(XYGraphExt xyGraphExt, Composite parent, Map<DataLineState, Boolean> lineStateMap) {
		
		// The map is dereferenced while drawing the delete column, so null is rejected before any
		// UI exists.
		if (lineStateMap == null) {
			throw new IllegalArgumentException("lineStateMap parameter in Null!!!!");
		}
		this.xyGraphExt = xyGraphExt;
		axisModelList = new ArrayList<AxisSetupModel>();
		// The listener and the back reference are registered before initComponent runs, so graph
		// events and the viewer both refer to this instance.
		this.xyGraphExt.addGraphListener(new GraphChangeListener());
		this.xyGraphExt.setAxisSetupComponent(this);
		this.lineStateMap = lineStateMap;
		initComponent(parent);
	}

	/**
	 * Builds the tree with five columns: name, delete button, color button, y axis combo and x
	 * axis combo. The order of the setLabelProvider calls fixes the column indexes that the
	 * editors use.
	 */
	private void initComponent(Composite parent) {
		Composite clientArea = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(clientArea);

		Composite tableComposite = new Composite(clientArea, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tableComposite);

		TreeColumnLayout tcl_layout = new TreeColumnLayout();
		tableComposite.setLayout(tcl_layout);
		checkboxTreeViewer = new CheckboxTreeViewer(tableComposite, SWT.BORDER);
		checkStateHandler = new TreeViewerCheckStateHandlerExtn(this);
		
		Tree tree = checkboxTreeViewer.getTree();
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);

		// Fills axisModelList from the graph's current lines before the viewer receives it as
		// input at the end of this method.
		createTableModel();
		TreeViewerColumn treeViewerColumn = new TreeViewerColumn(checkboxTreeViewer, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		TreeColumn trclmnSourceMeasurement = treeViewerColumn.getColumn();
		trclmnSourceMeasurement.setText(GraphMessages.AxisSetupComponent_Table_Column_Header_Source_Measurement);
		treeViewerColumn.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public Image getImage(Object element) {
				return null;
			}
			@Override
			public String getText(Object element) {
				if (element instanceof AxisSetupModel) {
					AxisSetupModel axisSetupModel = (AxisSetupModel) element;
					return super.getText(axisSetupModel.getParentTitle());
				} else if (element instanceof AxisSetupDataLineModel) {
					AxisSetupDataLineModel dataLineModel = (AxisSetupDataLineModel) element;
					return (super.getText(dataLineModel.getDataLine().getDataLineName()));
				}
				return super.getText(element);
			}
		});
		
		TreeViewerColumn treeViewerColumn_1 = new TreeViewerColumn(checkboxTreeViewer, SWT.NONE);
		TreeColumn trclmnDel = treeViewerColumn_1.getColumn();
		trclmnDel.setResizable(false);
		// Delete column. Only group rows whose line state maps to true get an "X" button, placed
		// over the cell by a TreeEditor and created once per item.
		treeViewerColumn_1.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public void update(ViewerCell cell) {
				TreeItem item = (TreeItem) cell.getItem();
				if (item.getData() instanceof AxisSetupModel) {
					final AxisSetupModel axisSetupModel = (AxisSetupModel) item.getData();
					if (item.getData(AxisSetupComponent.CSV_DELETE_ITEM_ID) == null ) {
						DataLineState dataLineState = axisSetupModel.getLineState();
						Boolean lineState = lineStateMap.get(dataLineState);
						if (lineState != null && lineState) {
							Button button = new Button((Composite) cell.getViewerRow().getControl() , SWT.PUSH);
							button.setData(axisSetupModel);
							button.setText("X");
							final TreeEditor editor = new TreeEditor( item.getParent() );
							editor.grabHorizontal = true;
							editor.grabVertical = true;
							editor.setEditor( button , item , cell.getColumnIndex() );
							editor.layout();
							item.setData(AxisSetupComponent.CSV_DELETE_ITEM_ID, button);
							button.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									Button deleteButton = (Button)e.getSource();
									AxisSetupModel axisModel = (AxisSetupModel) deleteButton.getData();
									// Lines are copied into a separate list before any removal, so
									// the group's child list is not iterated while lines are
									// removed from the graph.
									List<IDataLine> dataLine = new ArrayList<IDataLine>();
									for (AxisSetupDataLineModel datLineModel : axisModel.getChilds()) {
										dataLine.add(datLineModel.getDataLine());
									}
									for (IDataLine iDataLine : dataLine) {
										xyGraphExt.removeDataLine(iDataLine);
									}
									// The button is disposed here as well as by removeComponents,
									// because its data is the group rather than a line.
									button.dispose();
									updateComponent();
								}
							});
						}
					}
				}
			}
		});

		TreeViewerColumn treeViewerColumn_2 = new TreeViewerColumn(checkboxTreeViewer, SWT.NONE);
		TreeColumn trclmnCol = treeViewerColumn_2.getColumn();
		trclmnCol.setResizable(false);
		// Color column for line rows. The first refresh creates a ColorSelectorExt bound to the
		// line's trace. Later refreshes reuse the stored selector and resync its color and enabled
		// state.
		treeViewerColumn_2.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public void update(ViewerCell cell) {
				TreeItem item = (TreeItem) cell.getItem();
				if (item.getData() instanceof AxisSetupDataLineModel) {
					AxisSetupDataLineModel dataLineModel = (AxisSetupDataLineModel) item.getData();
					final IDataLine dLine = dataLineModel.getDataLine();
					if (item.getData(AxisSetupComponent.COLOR_BUTTON_ITEM_ID) == null) {
						final ColorSelectorExt colorSelector = new ColorSelectorExt((Composite) cell.getControl());
						colorSelector.setColorValue(dLine.getTrace().getTraceColor().getRGB());
						Button button = colorSelector.getButton();
						button.setData(dLine);
						// Only visible lines can have their color changed; hidden lines show a
						// disabled button.
						if (dLine.isVisible()){
							button.setEnabled(true);
						}else {
							button.setEnabled(false);
						}
						final int columnIndex = cell.getColumnIndex();
						button.addSelectionListener(new SelectionListener() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								Color bgColor = XYGraphMediaFactory.getInstance().getColor(colorSelector.getColorValue());
								dLine.getTrace().setTraceColor(bgColor);
								// Formats the chosen color as lowercase hex, for example red 255,
								// green 0, blue 16 gives "#ff0010", and writes it as the cell
								// text.
								String hex = String.format("#%02x%02x%02x", colorSelector.getColorValue().red, colorSelector.getColorValue().green, colorSelector.getColorValue().blue);
								item.setText(columnIndex,hex);
							}

							@Override
							public void widgetDefaultSelected(SelectionEvent e) {
							}
						});
						button.computeSize(SWT.DEFAULT, tree.getItemHeight());
						final TreeEditor editor = new TreeEditor( item.getParent() );
						editor.grabHorizontal = true;
						editor.grabVertical = true;
						editor.setEditor( button , item , cell.getColumnIndex() );
						editor.layout();
						item.setData(AxisSetupComponent.COLOR_BUTTON_ITEM_ID, colorSelector);
					} else {
						// Reuse path. The stored object is checked with instanceof, so a missing
						// or different object leaves the cell unchanged.
						Object itemObj = item.getData(AxisSetupComponent.COLOR_BUTTON_ITEM_ID);
						if(itemObj instanceof ColorSelector){
							ColorSelector colorSelector = (ColorSelector)itemObj;
							colorSelector.setColorValue(dLine.getTrace().getTraceColor().getRGB());
							if (dLine.isVisible()){
								 colorSelector.getButton().setEnabled(true);
							}else {
								colorSelector.getButton().setEnabled(false);
							}
							String hex = String.format("#%02x%02x%02x", colorSelector.getColorValue().red, colorSelector.getColorValue().green, colorSelector.getColorValue().blue);
							item.setText(cell.getColumnIndex(),hex);
						}
					}
				}
			}
		});

		TreeViewerColumn treeViewerColumn_3 = new TreeViewerColumn(checkboxTreeViewer, SWT.NONE);
		TreeColumn trclmnYaxis = treeViewerColumn_3.getColumn();
		trclmnYaxis.setText(GraphMessages.AxisSetupComponent_Table_Column_Header_YAxis);
		treeViewerColumn_3.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public void update(ViewerCell cell) {
				// Y axis column. Group rows have no combo. Line rows get a read-only CCombo whose
				// data is the line, so yAxisSelectionHandler can find it from the event source.
				final TreeItem item = (TreeItem) cell.getItem();
				if (item.getData() instanceof AxisSetupModel) {
					return;
				} else if (item.getData() instanceof AxisSetupDataLineModel) {
					AxisSetupDataLineModel dataLineModel = (AxisSetupDataLineModel) item.getData();
					IDataLine dLine = dataLineModel.getDataLine();
					if (item.getData(AxisSetupComponent.YAXIS_ITEM_ID) == null) {
						final CCombo combo  = new CCombo((Composite) cell.getViewerRow().getControl() , SWT.DROP_DOWN | SWT.READ_ONLY);
						GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
						gd_combo.widthHint = 215;
						combo.setLayoutData(gd_combo);
						// The list always starts with the line's current y axis title, so
						// select(0) shows the current assignment.
						final List<String> dataSetList = getYAxisDataSet(dLine);
						combo.setItems(dataSetList.toArray(new String[0]));
						combo.select(0);
						combo.setBackground(tree.getBackground());
						combo.setData(dLine);
						combo.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e){
								yAxisSelectionHandler(e);
							}
						});
						final TreeEditor editor = new TreeEditor( item.getParent() );
						editor.grabHorizontal = true;
						editor.grabVertical = true;
						editor.setEditor( combo , item , cell.getColumnIndex() );
						editor.layout();
						item.setData(AxisSetupComponent.YAXIS_ITEM_ID , combo);
					} else {
						Object itemObj = item.getData(AxisSetupComponent.YAXIS_ITEM_ID);
						if(itemObj instanceof CCombo){
							CCombo combo = (CCombo)itemObj;
							// A hidden line shows only its current axis title in a disabled combo.
							// A visible line gets the full choice list rebuilt, since axes may
							// have been added or removed since the last refresh.
							if (! dLine.isVisible()) {
								combo.setEnabled(false);
								combo.setItems(new String[] {dLine.getyAxisTitle()});
								combo.select(0);
								item.setText(cell.getColumnIndex(), combo.getText());
							} else {
								combo.setEnabled(true);
								final List<String> dataSetList = getYAxisDataSet(dLine);
								combo.setItems(dataSetList.toArray(new String[0]));
								combo.select(0);
								item.setText(cell.getColumnIndex(), combo.getText());
							}
						}
					}
				}
			}
		});

		TreeViewerColumn treeViewerColumn_4 = new TreeViewerColumn(checkboxTreeViewer, SWT.NONE);
		TreeColumn trclmnNewColumn = treeViewerColumn_4.getColumn();
		trclmnNewColumn.setText(GraphMessages.AxisSetupComponent_Table_Column_Header_XAxis);
		treeViewerColumn_4.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				// X axis column, built the same way as the y axis column but using the x axis
				// titles, getXAxisDataSet and xAxisSelectionHandler.
				final TreeItem item = (TreeItem) cell.getItem();
				if (item.getData() instanceof AxisSetupModel) {
					return;
				} else if (item.getData() instanceof AxisSetupDataLineModel) {
					AxisSetupDataLineModel dataLineModel = (AxisSetupDataLineModel) item.getData();
					IDataLine dLine = dataLineModel.getDataLine();
					if (item.getData(AxisSetupComponent.XAXIS_ITEM_ID) == null) {
						CCombo combo = new CCombo((Composite) cell.getViewerRow().getControl(), SWT.DROP_DOWN | SWT.READ_ONLY);
						GridData gd_combo = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
						combo.setLayoutData(gd_combo);
						final List<String> dataSetList = getXAxisDataSet(dLine);
						combo.setItems(dataSetList.toArray(new String[0]));
						combo.select(0);
						combo.setData(dLine);
						combo.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								xAxisSelectionHandler(e);
							}
						});
						combo.setBackground(tree.getBackground());
						final TreeEditor editor = new TreeEditor(item.getParent());
						editor.grabHorizontal = true;
						editor.grabVertical = true;
						editor.setEditor(combo, item, cell.getColumnIndex());
						editor.layout();
						item.setData(AxisSetupComponent.XAXIS_ITEM_ID , combo);
					} else {
						Object itemObj = item.getData(AxisSetupComponent.XAXIS_ITEM_ID);
						if(itemObj instanceof CCombo){
							CCombo combo = (CCombo)itemObj;
							// Same hidden/visible split as the y column, using the line's x axis
							// title.
							if (! dLine.isVisible()) {
								combo.setEnabled(false);
								combo.setItems(new String[] {dLine.getxAxisTitle()});
								combo.select(0);
								item.setText(cell.getColumnIndex(), combo.getText());
							} else{
								combo.setEnabled(true);
								final List<String> dataSetList = getXAxisDataSet(dLine);
								combo.setItems(dataSetList.toArray(new String[0]));
								combo.select(0);
								item.setText(cell.getColumnIndex(), combo.getText());
							}
						}
					}
				}
			}
		});

		checkboxTreeViewer.setContentProvider(new TreeContentProvider());
		// Name column: weight 90, at least 120 px. Delete and color columns: fixed at 40 px with
		// no weight and not resizable. Each axis column: weight 30, at least 50 px.
		tcl_layout.setColumnData(treeViewerColumn.getColumn(), new ColumnWeightData(90, 120, true));
		tcl_layout.setColumnData(treeViewerColumn_1.getColumn(), new ColumnWeightData(0, 40, false));
		tcl_layout.setColumnData(treeViewerColumn_2.getColumn(), new ColumnWeightData(0, 40, false));
		tcl_layout.setColumnData(treeViewerColumn_3.getColumn(), new ColumnWeightData(30, 50, true));
		tcl_layout.setColumnData(treeViewerColumn_4.getColumn(), new ColumnWeightData(30, 50, true));
		if (axisModelList != null) {
			checkboxTreeViewer.setInput(axisModelList);
		}
		checkboxTreeViewer.expandAll();
		
		
	}
	
	/**
	 * Reassigns a line's y axis after a combo pick. The pick is either an existing axis title,
	 * where the trace is moved to that axis, or the new-axis entry, where a fresh axis is created
	 * with the old axis's range.
	 */
	void yAxisSelectionHandler(SelectionEvent e){
		Object sourceObj = e.getSource();
		if(sourceObj instanceof CCombo){
			CCombo sourceCombo = (CCombo) sourceObj;
			Object data = sourceCombo.getData();
			if (data instanceof DataLine) {
				DataLine dataLine = (DataLine) data;
				final Axis xAxis = dataLine.getxAxis();
				final Axis yAxis = dataLine.getyAxis();
				String yAxisSelect = sourceCombo.getItem(sourceCombo.getSelectionIndex());
				// Picking the title the line already uses changes nothing and skips the refresh.
				if (dataLine.getyAxisTitle().equals(yAxisSelect)) {
					return;
				}
				if (! yAxisSelect.equals(AxisSetupComponent.YAxis_ASSIGN_AXIS_TITLE)) {
					// Runs before updateTrace, while the line still counts as a user of its old
					// axis. The old axis is therefore removed only when no other line uses it.
					removeIfUnused(yAxis);
					List<Axis> yAxisList = xyGraphExt.getYAxisList();
					for (Axis axis : yAxisList) {
						if(axis.getTitle().equals(yAxisSelect)) {
							dataLine.updateTrace(xAxis, axis);
							break;
						}
					}
				} else {
					// The title is generated while the old axis is still in the graph, so
					// getYAxisByTitle in generateYAxisTitle still finds it.
					String newYAxisTitle = generateYAxisTitle(dataLine);
					removeIfUnused(yAxis);
					final Axis newYAxis = new AxisExtn(newYAxisTitle, true , 0);
					xyGraphExt.addAxis(newYAxis);
					xyGraphExt.setSecondaryYAxisProperty(newYAxis);
					// The new axis starts with the old axis's range, read from the old Axis object
					// even if removeIfUnused has just taken that axis out of the graph.
					newYAxis.setRange(yAxis.getRange().getLower(), yAxis.getRange().getUpper());
					dataLine.updateTrace(xAxis, newYAxis);
				}
				// Axis order is fixed after every change, then the tree is refreshed so the combos
				// list the new set of axes.
				xyGraphExt.fixAxisOrder();
				updateComponent();
			}
		}
	}

	/**
	 * Removes an axis from the graph when fewer than two lines use it. It compares y axes for a y
	 * axis and x axes otherwise, by identity. With two users, one of them being the line about to
	 * move, the axis is kept.
	 */
	private void removeIfUnused(final Axis axis ) {
		int count = 0;
		for (IDataLine dl : xyGraphExt.getDataLineList()) {
			Axis ax = axis.isYAxis() ? dl.getyAxis() : dl.getxAxis();
			if (ax == axis) count++;
		}
		if (count < 2) {
			xyGraphExt.removeAxis(axis);
		}
	}

	/**
	 * Builds a title of the form "parent#n" for a new y axis, reusing the first free number.
	 */
	private String generateYAxisTitle(IDataLine dataLine) {
		// First pass: index becomes the highest number n among axes titled "parent#n" used by
		// lines with the same parent title, and stays 1 if there are none.
		int index =1;
		String yParentTitle = dataLine.getParentYAxisTitle();
		try {
			for (IDataLine dataIDataLine : xyGraphExt.getDataLineList()) {
				if (dataIDataLine.getParentYAxisTitle().equals(yParentTitle)) {
					Axis yAxis = dataIDataLine.getyAxis();
					String yAxisTitle = yAxis.getTitle().trim();
					if (!yAxisTitle.equals(yParentTitle)) {
						// The number is the text after "parent#". A suffix that is not an integer
						// makes parseInt throw, which ends up as the UnknownError below.
						int axisNameIndex = (yParentTitle + "#").length();
						String axisNoText = yAxisTitle.substring(axisNameIndex);
						int axisCount = Integer.parseInt(axisNoText);
						if (axisCount > index) {
							index = axisCount;
						}
					}
				}
			}
			// Second pass: looks for the first gap below index. i equal to 1 checks the bare
			// parent title, and i of 2 or more checks "parent#i". For example, with axes "V" and
			// "V#3", index is 3, "V" exists and "V#2" does not, so "V#2" is returned.
			for (int i= 1;i<index;i++){
				Axis yAxis = null;
				String axisTitle = dataLine.getParentYAxisTitle();
				if (i==1) {
					yAxis = xyGraphExt.getYAxisByTitle(axisTitle);
				} else {
					axisTitle = yParentTitle+"#"+i;
					yAxis = xyGraphExt.getYAxisByTitle(axisTitle);
				}
				if (yAxis == null ) {
					return axisTitle;
				}
			}
		} catch (Exception e) {
			// Any failure while scanning titles is rethrown as UnknownError with the parent title
			// and the cause in the message.
			throw new UnknownError("Unable to cretae new Axis!!!-->-->parent title-->"+yParentTitle+"-->"+e);
		}
		// No gap found. With only "V" in use, index is 1, the loop does not run, and "V#2" is
		// returned.
		return yParentTitle + "#" + (index+1);
	}

	/**
	 * X axis counterpart of yAxisSelectionHandler. It uses a plain Axis for new axes, passes the
	 * line's time flag to setSecondaryXAxisProperty, and looks up existing axes by title.
	 */
	void xAxisSelectionHandler(SelectionEvent e){
		Object sourceObj = e.getSource();
		if(sourceObj instanceof CCombo){
			CCombo sourceCombo = (CCombo) sourceObj;
			Object data = sourceCombo.getData();
			if (data instanceof DataLine) {
				DataLine dataLine = (DataLine) data;
				final Axis yAxis = dataLine.getyAxis();
				final Axis xAxis = dataLine.getxAxis();
				String xAxisSelect = sourceCombo.getItem(sourceCombo.getSelectionIndex());
				if (dataLine.getxAxisTitle().equals(xAxisSelect)) {
					return;
				}
				if (xAxisSelect.equals(AxisSetupComponent.XAxis_ASSIGN_AXIS_TITLE)) {
					String newXAxisTitle = generateXAxisTitle(dataLine);
					removeIfUnused(xAxis);
					Axis newXAxis = new Axis(newXAxisTitle, false);
					xyGraphExt.addAxis(newXAxis);
					xyGraphExt.setSecondaryXAxisProperty(newXAxis, dataLine.isxAxisTime());
					newXAxis.setRange(xAxis.getRange().getLower(),xAxis.getRange().getUpper());
					dataLine.updateTrace(newXAxis, yAxis);
				} else {
					removeIfUnused(xAxis);
					// If no x axis has the chosen title, the trace is left on its current axis.
					final Axis xAxisGraph = xyGraphExt.getXAxisByTitle(xAxisSelect);
					if (xAxisGraph != null) {
						dataLine.updateTrace(xAxisGraph, yAxis);
					}
				}
				xyGraphExt.fixAxisOrder();
				updateComponent();
			}
		}
	}
	
	/**
	 * Builds a title of the form "parent#n" for a new x axis, reusing the first free number.
	 */
	private String generateXAxisTitle(IDataLine dataLine) {
		int index =1;
		String xParentTitle = dataLine.getParentXAxisTitle();
		try {
			for (IDataLine dataIDataLine : xyGraphExt.getDataLineList()) {
				if (dataIDataLine.getParentXAxisTitle().equals(xParentTitle)) {
					Axis xAxis = dataIDataLine.getxAxis();
					String xAxisTitle = xAxis.getTitle().trim();
					if (!xAxisTitle.equals(xParentTitle)) {
						int axisNameIndex = (xParentTitle + "#").length();
						String axisNoText = xAxisTitle.substring(axisNameIndex);
						int axisCount = Integer.parseInt(axisNoText);
						if (axisCount > index) {
							index = axisCount;
						}
					}
				}
			}
			for (int i= 1;i<index;i++){
				Axis xAxis = null;
				String axisTitle = dataLine.getParentXAxisTitle();
				if (i==1) {
					xAxis = xyGraphExt.getXAxisByTitle(axisTitle);
				} else {
					axisTitle = xParentTitle+"#"+i;
					xAxis = xyGraphExt.getXAxisByTitle(axisTitle);
				}
				if (xAxis == null ) {
					return axisTitle;
				}
			}
		} catch (Exception e) {
			throw new UnknownError("Unable to cretae new Axis!!!-->-->parent title-->"+xParentTitle+"-->"+e);
		}
		return xParentTitle + "#" + (index+1);
	}

	/**
	 * Builds the y combo choices: the line's current axis title first, then the distinct y axis
	 * titles of visible lines with the same parent y title, then the new-axis entry if the graph
	 * allows it for this line.
	 */
	List<String> getYAxisDataSet(IDataLine pDataLine) {
		List<String> comboDataSet = new ArrayList<String>();
		String parentTitle = pDataLine.getParentYAxisTitle();
		String yAxisTitle = pDataLine.getyAxis().getTitle();
		comboDataSet.add(yAxisTitle);
		for (IDataLine dataLine : xyGraphExt.getDataLineList()) {
			// Hidden lines add no choices, and contains keeps each title at most once, including
			// the line's own title added above.
			if (dataLine.isVisible() && dataLine.getParentYAxisTitle().equals(parentTitle)) {
				String dataLineYAxisTitle = dataLine.getyAxis().getTitle();
				if (!comboDataSet.contains(dataLineYAxisTitle)){
					comboDataSet.add(dataLineYAxisTitle);
				}
			}
		}
		if(xyGraphExt.isYAxisOnDataLines(pDataLine))
		comboDataSet.add(AxisSetupComponent.YAxis_ASSIGN_AXIS_TITLE);
		return comboDataSet;
	}

	/**
	 * X axis counterpart of getYAxisDataSet, matching on the parent x axis title and on
	 * isXAxisOnDataLines.
	 */
	List<String> getXAxisDataSet(IDataLine pDataLine) {
		List<String> comboDataSet = new ArrayList<String>();
		String parentTitle = pDataLine.getParentXAxisTitle();
		String xAxisTitle = pDataLine.getxAxis().getTitle();
		comboDataSet.add(xAxisTitle);
		for (IDataLine dataLine : xyGraphExt.getDataLineList()) {
			if (dataLine.isVisible() && dataLine.getParentXAxisTitle().equals(parentTitle)) {
				String dataLineXAxisTitle = dataLine.getxAxis().getTitle();
				if (!comboDataSet.contains(dataLineXAxisTitle)) {
					comboDataSet.add(dataLineXAxisTitle);
				}
			}
		}
		if (xyGraphExt.isXAxisOnDataLines(pDataLine)) {
			comboDataSet.add(AxisSetupComponent.XAxis_ASSIGN_AXIS_TITLE);
		}
		return comboDataSet;
	}

	/**
	 * Applies a tree check change to the graph. Checking a group sets every child line to the same
	 * visibility. updateComponent then recomputes every check mark from the lines' actual
	 * visibility.
	 */
	public void checkStateChanged(Object element, boolean checked) {
		if (element instanceof AxisSetupModel) {
			AxisSetupModel axisSetupModel = (AxisSetupModel) element;
			List<AxisSetupDataLineModel> childs = axisSetupModel.getChilds();
			for (AxisSetupDataLineModel axisSetupDataLineModel : childs) {
				IDataLine dataLine = axisSetupDataLineModel.getDataLine();
				xyGraphExt.setDataLineVisibleState(dataLine, checked);
			}
		} else if (element instanceof AxisSetupDataLineModel) {
			AxisSetupDataLineModel dataLineModel = (AxisSetupDataLineModel) element;
			IDataLine dataLine = dataLineModel.getDataLine();
			xyGraphExt.setDataLineVisibleState(dataLine, checked);
		}
		updateComponent();
	}

	public CheckboxTreeViewer getCheckboxTreeViewer() {
		return checkboxTreeViewer;
	}

	/**
	 * Sets each group's check box from its children's visibility: none visible gives unchecked,
	 * all visible gives checked, and a mix gives grayed-checked. For example, 2 of 3 visible gives
	 * grayed. An empty group counts 0 of 0, so it is unchecked.
	 */
	public void updateComponent() {
		for (AxisSetupModel model : axisModelList) {
			int numChildren =0, numChildrenSelected = 0;
			for (AxisSetupDataLineModel dataLineModel : model.getChilds()) {
				numChildren++;
				if (dataLineModel.getDataLine().isVisible()) {
					numChildrenSelected += 1;
				}
				checkboxTreeViewer.setChecked(dataLineModel, dataLineModel.getDataLine().isVisible());
			}
			// Gray is cleared first, so a group that was mixed and is now all on or all off shows
			// a plain check state.
			checkboxTreeViewer.setGrayed(model, false);
			if (numChildrenSelected == 0) {
				checkboxTreeViewer.setChecked(model, false);
			} else if (numChildrenSelected == numChildren) {
				checkboxTreeViewer.setChecked(model, true);
			} else {
				checkboxTreeViewer.setGrayChecked(model, true);
			}
		}
		// refresh lets the label providers resync their editor widgets. The layout call
		// repositions those widgets after rows change.
		checkboxTreeViewer.refresh();
		checkboxTreeViewer.getTree().getParent().layout();
	}
	
	/**
	 * Groups the graph's lines. Every live line goes under the single live title; any other line
	 * goes under its parent x axis title. A line joins the first group with an equal title, or
	 * else starts a new group that takes that line's state.
	 */
	private List<AxisSetupModel>  createTableModel(){
		List<IDataLine> dataLines = xyGraphExt.getDataLineList();
		for (IDataLine dataLine : dataLines) {
			DataLineState dataLineState = dataLine.getDataLineState();
			String parentTitle ="";
			if (dataLineState == DataLineState.LIVE) {
				parentTitle = GraphMessages.AxisSetupComponent_Tree_Live;
			} else {
				parentTitle = dataLine.getParentXAxisTitle();
			}
			boolean modelFound = false;
			for (AxisSetupModel axisSetupModel : axisModelList) {
				if (axisSetupModel.getParentTitle().equals(parentTitle)) {
					AxisSetupDataLineModel dataLineModel = new AxisSetupDataLineModel(dataLine,axisSetupModel);
					axisSetupModel.addChild(dataLineModel);
					modelFound = true;
					break;
				}
			}
			if (!modelFound && parentTitle != "") {
				AxisSetupModel axisSetupModel = new AxisSetupModel(dataLineState);
				axisSetupModel.setParentTitle(parentTitle);
				AxisSetupDataLineModel dataLineModel = new AxisSetupDataLineModel(dataLine,axisSetupModel);
				axisSetupModel.addChild(dataLineModel);
				axisModelList.add(axisSetupModel);
			}
		}
		return axisModelList;
	}

	public Map<DataLineState, Boolean> getLineStateMap() {
		return lineStateMap;
	}

	/**
	 * Refreshes the check marks after the map is replaced.
	 */
	public void setLineStateMap(Map<DataLineState, Boolean> lineStateMap) {
		this.lineStateMap = lineStateMap;
		updateComponent();
	}

	/**
	 * Keeps axisModelList and the editor widgets in line with graph changes. It uses the same
	 * grouping rule as createTableModel.
	 */
	class GraphChangeListener implements IGraphListener {
		@Override
		public void dataLineAdd(IDataLine dataLine) {
			DataLineState dataLineState = dataLine.getDataLineState();
			String parentTitle = "";
			if (dataLineState == DataLineState.LIVE) {
				parentTitle = GraphMessages.AxisSetupComponent_Tree_Live;
			} else {
				parentTitle = dataLine.getParentXAxisTitle();
			}
			boolean modelFound = false;
			AxisSetupDataLineModel dataLineModel = null;
			for (AxisSetupModel axisSetupModel : axisModelList) {
				if (axisSetupModel.getParentTitle().equals(parentTitle)) {
					dataLineModel = new AxisSetupDataLineModel(dataLine,axisSetupModel);
					axisSetupModel.addChild(dataLineModel);
					modelFound = true;
					break;
				}
			}
			if (!modelFound && parentTitle != "") {
				AxisSetupModel axisSetupModel = new AxisSetupModel(dataLineState);
				axisSetupModel.setParentTitle(parentTitle);
				dataLineModel = new AxisSetupDataLineModel(dataLine,axisSetupModel);
				axisSetupModel.addChild(dataLineModel);
				axisModelList.add(axisSetupModel);
			}
			// The viewer is refreshed first so the new row has a tree item before it is checked
			// and expanded; a line without a group has no row.
			updateComponent();
			// A line without a group has no row to check or expand.
			if (dataLineModel == null)
				return;
			checkStateHandler.checkElement(dataLineModel);
			// Expands the line's group so the new row and its editors are visible.
			checkboxTreeViewer.expandToLevel(dataLineModel.getParent(), CheckboxTreeViewer.ALL_LEVELS);
		}

		@Override
		public void dataLineRemove(IDataLine dataLine) {
			// The model list is read by the tree on the display thread, so it is changed there too.
			if (Display.getDefault().getThread() != Thread.currentThread()) {
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						dataLineRemove(dataLine);
					}
				});
				return;
			}
			// Finds the line's entry by identity and removes it. If the group becomes empty, the
			// group is removed from the top-level list as well.
			AxisSetupModel axisSetupModelToDelete = null;
			AxisSetupDataLineModel tempDataLineModel = null;
			for (AxisSetupModel axisSetupModel : axisModelList) {
				List<AxisSetupDataLineModel> childs = axisSetupModel.getChilds();
				for (AxisSetupDataLineModel axisSetupDataLineModel : childs) {
					if (axisSetupDataLineModel.getDataLine()==dataLine){
						tempDataLineModel = axisSetupDataLineModel;
						break;
					}
				}
				if (tempDataLineModel != null) {
					childs.remove(tempDataLineModel);
					if (childs.size() == 0) {
						childs.clear();
						axisSetupModelToDelete= axisSetupModel;
						break;
					}
				}
			}
			if (axisSetupModelToDelete != null) {
				axisModelList.remove(axisSetupModelToDelete);
			}
			boolean isUIThread= Display.getDefault().getThread() == Thread.currentThread();
			if (isUIThread) {
				removeComponents(dataLine, axisSetupModelToDelete);
				updateComponent();
			} else {
				final AxisSetupModel finalAxis = axisSetupModelToDelete;
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						removeComponents(dataLine, finalAxis);
						updateComponent();
					}
				});
				
			}
		}
		
		/**
		 * Disposes the tree's editor widgets tied to the removed line and group. Combos and color
		 * buttons carry the line as data, and the delete button carries the group. TreeEditors
		 * leave these widgets as direct children of the tree.
		 */
		void removeComponents (IDataLine dataLine, final AxisSetupModel axisModel) {
			for ( final Control control : checkboxTreeViewer.getTree().getChildren()) {
				if ((control.getData() == dataLine || control.getData() == axisModel ) &&  !control.isDisposed()) {
					control.dispose();
				}
			}
		}

		@Override
		public void dataLineClear(List<IDataLine> dataLines) {
			// Empties the shared list, disposes every editor widget on the tree, then resets the
			// input so the viewer drops all rows.
			axisModelList.clear();
			Control[] children= checkboxTreeViewer.getTree().getChildren();
			for (Control control : children) {
				control.dispose();
			}
			checkboxTreeViewer.setInput(axisModelList);
			updateComponent();
		}

		@Override
		public void updateDataLine(IDataLine dataLine) {
			updateComponent();
		}

		@Override
		public void dataLineDisable(IDataLine dataLine) {
		}

		@Override
		public void dataLineEnable(IDataLine dataLine) {
		}
	}
}
