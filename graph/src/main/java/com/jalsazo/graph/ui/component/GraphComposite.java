/*
 * Builds the graph panel as a zero-margin, single-column grid. A toolbar strip starts hidden, and
 * below it a vertical sash holds the XYGraphExt chart in its first pane. The constructors store
 * the axis-legend flag and any axes before calling initUI, so the chart is built from those
 * fields. A tabbed lower pane is added by createTabFolder the first time createAxisLegend or
 * createGraphDetails runs, and both methods put their tab in that same folder in call order.
 * GraphComponent reads the toolbar composite and chart back through the getters once the panel is
 * built.
 */
package com.jalsazo.graph.ui.component;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.constant.DataLineState;

import java.util.HashMap;

import org.csstudio.swt.xygraph.figures.Axis;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class GraphComposite extends Composite {

	private Composite toolbarComposite;
	private XYGraphExt xyGraphExtn;
	Composite expandBarcomposite;
	private AxisSetupComponent axisSetupComponent;
	private SashForm sashForm;
	private CTabFolder tabFolder;
	private Composite axisLegend;
	private Composite graphDetails;
	private Axis YAxis;
	private Axis XAxis;
	private boolean enableAxisLegends;
	private GraphDetailComposite graphDetailComposite;

	/**
	 * Keeps axis legends on and passes no axes, so initUI builds the chart with the constructor
	 * that takes no axes.
	 */
	GraphComposite(Composite parent, int style) {
		this(parent, style, true);
	}

	GraphComposite(Composite parent, int style, boolean enableAxisLegends) {
		super(parent, style);
		this.enableAxisLegends = enableAxisLegends;
		initUI(parent);
	}

	/**
	 * XAxis and YAxis may be null; initUI hands them to the chart only when at least one of them
	 * is non-null.
	 */
	GraphComposite(Composite parent, int style, boolean enableAxisLegends,
			Axis XAxis, Axis YAxis) {
		super(parent, style);
		this.enableAxisLegends = enableAxisLegends;
		this.YAxis = YAxis;
		this.XAxis = XAxis;
		initUI(parent);
	}

	public void initUI(Composite parent) {
		{
			GridLayout thisLayout = new GridLayout();
			thisLayout.horizontalSpacing = 0;
			thisLayout.marginWidth = 0;
			thisLayout.marginHeight = 0;
			thisLayout.verticalSpacing = 0;
			this.setLayout(thisLayout);
			// Fills and grabs space in both directions, which expects the parent to lay out its
			// children with a GridLayout.
			this.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
					true, true));

			toolbarComposite = new Composite(this, SWT.NONE);
			GridLayout compLayout = new GridLayout();
			compLayout.horizontalSpacing = 0;
			compLayout.marginWidth = 0;
			compLayout.marginHeight = 0;
			compLayout.verticalSpacing = 0;
			compLayout.numColumns = 2;
			GridData toolsLData = new GridData();
			toolsLData.horizontalAlignment = GridData.FILL;
			toolsLData.grabExcessHorizontalSpace = true;
			toolsLData.verticalAlignment = GridData.FILL;
			toolbarComposite.setLayoutData(toolsLData);
			toolbarComposite.setLayout(compLayout);
			// The strip starts excluded, so it takes no space. Setting exclude after setLayoutData
			// still counts because the composite holds this same GridData object, and
			// GraphComponent.createIntegratedToolbar clears the flag to show the strip.
			toolsLData.exclude = true;
		}
		{
			Composite compositeGraph = new Composite(this, SWT.NONE);
			GridLayout compositeGraphLayout = new GridLayout();
			compositeGraphLayout.horizontalSpacing = 0;
			compositeGraphLayout.marginWidth = 0;
			compositeGraphLayout.marginHeight = 0;
			compositeGraphLayout.verticalSpacing = 0;
			compositeGraphLayout.makeColumnsEqualWidth = true;
			GridData compositeGraphLayoutLData = new GridData();
			compositeGraphLayoutLData.grabExcessHorizontalSpace = true;
			compositeGraphLayoutLData.horizontalAlignment = GridData.FILL;
			compositeGraphLayoutLData.verticalAlignment = GridData.FILL;
			compositeGraphLayoutLData.grabExcessVerticalSpace = true;
			compositeGraph.setLayoutData(compositeGraphLayoutLData);
			compositeGraph.setLayout(compositeGraphLayout);
			{
				// The vertical sash stacks its children top to bottom: the chart pane first, then
				// the tab pane once createTabFolder adds it.
				sashForm = new SashForm(compositeGraph, SWT.VERTICAL);
				FillLayout layoutSashForm = new FillLayout(SWT.HORIZONTAL);
				sashForm.setLayout(layoutSashForm);
				GridData gd_sashForm = new GridData(SWT.FILL, SWT.FILL, true,
						true);
				sashForm.setLayoutData(gd_sashForm);
			}
			{
				Composite componentComposite = new Composite(sashForm, SWT.NONE);
				GridLayout layoutcomponentComposite = new GridLayout(1, false);
				layoutcomponentComposite.marginHeight = 0;
				layoutcomponentComposite.marginWidth = 0;
				layoutcomponentComposite.verticalSpacing = 0;
				componentComposite.setLayout(layoutcomponentComposite);
				// The constructor without axes is used only when both axes are null; if just one
				// is given, both are passed on and one of them is null.
				if (YAxis == null && XAxis == null) {
					xyGraphExtn = new XYGraphExt(componentComposite,
							GraphMessages.GraphComponent_Graph_Name, enableAxisLegends);
				} else {
					xyGraphExtn = new XYGraphExt(componentComposite,
							GraphMessages.GraphComponent_Graph_Name, enableAxisLegends, XAxis,
							YAxis);
				}

			}
		}
	}

	/**
	 * Creates the folder if needed, then adds a Setup tab and selects it, so Setup comes to the
	 * front even if createGraphDetails ran first.
	 */
	public void createAxisLegend() {
		createTabFolder();
		CTabItem tbtmSetup = new CTabItem(tabFolder, SWT.NONE);
		tbtmSetup.setText(GraphMessages.GraphComposite_TabTitle_Setup);
		Composite composite = createAxisLegend(tabFolder);
		tbtmSetup.setControl(composite);
		tabFolder.setSelection(tbtmSetup);
		// Display.getCurrent gives a display only on the SWT UI thread, so these builders must run
		// on that thread.
		tabFolder.setSelectionBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));
	}

	public Composite createAxisLegend(Composite parent) {
		axisLegend = new Composite(parent, SWT.NONE);
		FillLayout fillLayout = new FillLayout(SWT.HORIZONTAL);
		axisLegend.setLayout(fillLayout);
		// The map sent to AxisSetupComponent marks LIVE as false and IMPORTCSV as true, and has no
		// entry for any other state.
		final HashMap<DataLineState, Boolean> dataLineStateMap = new HashMap<DataLineState, Boolean>();
		dataLineStateMap.put(DataLineState.LIVE, false);
		dataLineStateMap.put(DataLineState.IMPORTCSV, true);
		axisSetupComponent = new AxisSetupComponent(xyGraphExtn, axisLegend,
				dataLineStateMap);
		return axisLegend;
	}

	/**
	 * Unlike createAxisLegend, this does not select the Detail tab it adds.
	 */
	public void createGraphDetails() {
		createTabFolder();
		CTabItem tbtmDetails = new CTabItem(tabFolder, SWT.NONE);
		Composite composite = createGraphDetails(tabFolder);
		tbtmDetails.setControl(composite);
		tbtmDetails.setText(GraphMessages.GraphComposite_TabTitle_Detail);
	}

	public Composite createGraphDetails(Composite parent) {
		graphDetails = new Composite(parent, SWT.NONE);
		graphDetailComposite = new GraphDetailComposite(graphDetails, SWT.NONE, xyGraphExtn);
		return graphDetails;
	}
	
	/**
	 * Null until createGraphDetails has run.
	 */
	public GraphDetailComposite getGraphDetailComposite(){
		return graphDetailComposite;
	}

	private void createTabFolder() {
		// The null check builds the tab pane only once, so the sash has exactly two children.
		// setWeights below depends on that, because its array length must match the child count.
		if (tabFolder == null) {
			Composite setUpcomposite = new Composite(sashForm, SWT.NONE);
			GridLayout layoutsetUpcomposite = new GridLayout(1, false);
			layoutsetUpcomposite.marginHeight = 0;
			layoutsetUpcomposite.marginWidth = 0;
			layoutsetUpcomposite.verticalSpacing = 0;
			setUpcomposite.setLayout(layoutsetUpcomposite);
			{
				tabFolder = new CTabFolder(setUpcomposite, SWT.BORDER);
				GridData gd_tabFolder = new GridData(SWT.FILL, SWT.FILL, true,
						true);
				tabFolder.setLayoutData(gd_tabFolder);
				tabFolder.setSelectionBackground(Display.getCurrent()
						.getSystemColor(
								SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));

			}
			sashForm.SASH_WIDTH = 5;
			// Weights 50 and 20 split the sash height 50:70 and 20:70. In a 700-pixel sash the
			// chart gets about 500 pixels and the tabs about 200, less the 5-pixel sash bar.
			sashForm.setWeights(new int[] { 50, 20 });
		}
	}

	/**
	 * @return the toolbar Composite in the Composite.
	 */
	public Composite getToolbarComposite() {
		return toolbarComposite;
	}

	/**
	 * @return the graph Extension.
	 */
	public XYGraphExt getXyGraphExtn() {
		return xyGraphExtn;
	}

	/**
	 * the AxisSetupComponent.if not created then null.
	 */
	public AxisSetupComponent getAxisSetupComponent() {
		return axisSetupComponent;
	}


	/**
	 * @return the axisLegend
	 */
	public Composite getAxisLegend() {
		// Null until createAxisLegend has run.
		return axisLegend;
	}

	/**
	 * @return the graphDetails
	 */
	public Composite getGraphDetails() {
		// Null until createGraphDetails has run.
		return graphDetails;
	}


}
