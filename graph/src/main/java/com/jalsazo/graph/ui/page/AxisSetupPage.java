/*
 * Builds an SWT panel for the graph's Y axes in two parts. The first is a table of axis beans
 * whose order the Up and Down buttons change by swapping entries in the shared axisDetailBeans
 * list. The second is a read-only combo over a StackLayout that shows one AxisSettingPage per axis
 * that has data lines. The bean list comes from XYGraphExt and feeds the table, the page rebuild
 * and applyChanges alike. applyChanges first hands the list, in its current order, to the graph
 * and then lets every settings page write its edits; AxisListener instances keep a page's range
 * control in step with its axis, and dispose detaches those held in axisListeners.
 */
package com.jalsazo.graph.ui.page;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.measurement.presentation.component.ChangeRangeComposite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.figures.IAxisListener;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;

/**
 * Page for ordering the Y axes of the graph and editing the settings of each
 * axis.
 */
public class AxisSetupPage extends Composite {
	/**
	 * The list of axes (Y only).
	 */
	List<AxisDetailBean> axisDetailBeans;

	/**
	 * The plot that is currently being configured.
	 */
	private XYGraphExt xyGraphExt;

	/** The composite that holds all the controls for this page **/
	private Group axisSettingGroup;
	private Group axisOrderingGroup;

	private Table table;
	TableViewer tableViewer;
	Button downButton;
	Button upButton;

	/**
	 * One page per axis bean that has data lines, in bean order; its index equals the axis combo's
	 * index, which the combo listener relies on.
	 */
	List<AxisSettingPage> axisSettingPageList;
	/**
	 * Starts as the last axis with data lines, then follows the table selection; when null,
	 * applyChanges still reorders the axes but skips every page's changes.
	 */
	protected AxisDetailBean currentAxisDetails;

	/**
	 * Reacts only to range changes, passing the bounds it was built with and its data line to
	 * checkRangeSetting; the other axis callbacks do nothing.
	 */
	private final class AxisListener implements IAxisListener {

		private final double minValue;
		private final double maxValue;
		private final IDataLine dataLine;

		protected AxisListener(double minValue, double maxValue,
				IDataLine dataLine) {
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.dataLine = dataLine;
		}

		@Override
		public void axisTitleChanged(Axis axis, String oldTitle, String newTitle) {
		}

		@Override
		public void axisRevalidated(Axis axis) {
		}

		@Override
		public void axisRangeChanged(Axis axis, Range oldRange, Range newRange) {
			checkRangeSetting(minValue, maxValue, dataLine);
		}

		@Override
		public void axisLogScaleChanged(Axis axis, boolean oldLogScale,
				boolean newLogScale) {
		}

		@Override
		public void axisForegroundColorChanged(Axis axis, Color oldColor,
				Color newColor) {
		}

		@Override
		public void axisAutoScaleChanged(Axis axis, boolean oldAutoScale,
				boolean newAutoScale) {
		}
	}

	private class TableLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		public TableLabelProvider() {
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Single-column text: the bean's axis title, or an empty string for any other element.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof AxisDetailBean) {
				AxisDetailBean axisDetailBean = (AxisDetailBean) element;
				return axisDetailBean.getAxisTitle();
			}
			return "";
		}

	}

	/**
	 * Keyed by data line; dispose removes each value from its key's y axis.
	 */
	private Map<IDataLine, AxisListener> axisListeners = new HashMap<IDataLine, AxisListener>();
	private Composite axisConfigComposite;
	private Combo axisCombo;

	public AxisSetupPage(Composite parent, int style, XYGraphExt xyGraphExt) {
		super(parent, style);
		this.axisSettingPageList = new ArrayList<AxisSettingPage>();
		this.xyGraphExt = xyGraphExt;
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		setLayout(layout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		axisSettingGroup = new Group(this, SWT.NONE);
		axisSettingGroup.setText(GraphMessages.AxisSetupPage_setting_group_text);
		axisSettingGroup.setLayout(new GridLayout(1, false));
		axisSettingGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		axisOrderingGroup = new Group(axisSettingGroup, SWT.NONE);
		axisOrderingGroup.setLayout(new GridLayout());
		GridData gd_group = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_group.widthHint = 434;
		axisOrderingGroup.setLayoutData(gd_group);
		axisOrderingGroup.setText(GraphMessages.AxisSetupPage_group_text);

		Composite composite = new Composite(axisOrderingGroup, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1));

		ScrolledComposite scrolledComposite = new ScrolledComposite(composite,
				SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd_scrolledComposite = new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1);
		scrolledComposite.setLayoutData(gd_scrolledComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		tableViewer = new TableViewer(scrolledComposite, SWT.BORDER | SWT.FULL_SELECTION);
		// Keeps the Up and Down buttons in step with the selected row index.
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener(){

			@Override
			public void selectionChanged(SelectionChangedEvent event) 
			{
				// getSelectionIndex gives -1 when no row is selected, and with two or more rows
				// performButtonSetup then enables both buttons.
				int selectIndex = tableViewer.getTable().getSelectionIndex();
				performButtonSetup(selectIndex);
			}});
		table = tableViewer.getTable();
		tableViewer.setLabelProvider(new TableLabelProvider());
		tableViewer.setContentProvider(new ArrayContentProvider());
		scrolledComposite.setContent(table);
		scrolledComposite.setMinSize(table.computeSize(SWT.DEFAULT,
				SWT.DEFAULT));

		Composite composite_1 = new Composite(composite, SWT.NONE);
		composite_1.setLayout(new GridLayout(1, false));
		GridData gd_composite_1 = new GridData(SWT.RIGHT, SWT.TOP, false,
				true, 1, 1);
		gd_composite_1.widthHint = 92;
		composite_1.setLayoutData(gd_composite_1);
		upButton = new Button(composite_1, SWT.NONE);
		// Moves the selected axis one row up by swapping it with its predecessor in
		// axisDetailBeans; it relies on performButtonSetup disabling this button on the first row,
		// because index 0 would mean a swap with -1, which throws.
		upButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) tableViewer
						.getSelection();
				AxisDetailBean axisDetailBean = (AxisDetailBean) selection
						.getFirstElement();
				int index = axisDetailBeans.indexOf(axisDetailBean);
				int previousIndex = index - 1;
				Collections.swap(axisDetailBeans, index, previousIndex);
				 // The bean stays selected across the refresh, so the buttons are set for its new
				 // row; moving row 1 of 3 up leaves it at row 0, with Up disabled.
				 performButtonSetup(previousIndex);
				tableViewer.refresh();
			}
		});


		upButton.setEnabled(false);
		upButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false,
				1, 1));
		upButton.setText(GraphMessages.AxisSetupPage_Button_Up_Text);

		downButton = new Button(composite_1, SWT.NONE);
		downButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) tableViewer
						.getSelection();
				
				AxisDetailBean axisDetailBean = (AxisDetailBean) selection
						.getFirstElement();
				int index = axisDetailBeans.indexOf(axisDetailBean);
				// Guards the last row, so the list is unchanged there; with three axes, index 2
				// fails the test 2 < 2.
				if(index<axisDetailBeans.size()-1){
					
					int nextIndex = index + 1;
					Collections.swap(axisDetailBeans, index, nextIndex);
					 performButtonSetup(nextIndex);
					tableViewer.refresh();
				}
			}
		});
		downButton.setEnabled(false);
		GridData gd_downButton = new GridData(SWT.FILL, SWT.TOP, false,
				false, 1, 1);
		gd_downButton.widthHint = 74;
		downButton.setLayoutData(gd_downButton);
		downButton.setText(GraphMessages.AxisSetupPage_Button_Dwn_Text);
		// Fetches a fresh bean list from the graph; it must run after tableViewer exists because
		// it also sets the viewer input.
		createAxisDetailBean();
		tableViewer.setInput(axisDetailBeans);
		// Selecting on the Table widget sends no selection event, so the buttons stay disabled and
		// currentAxisDetails is left to the loop below.
		tableViewer.getTable().select(0);
		// Tracks the bean picked in the table; applyChanges only checks it for null.
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event
						.getSelection();
				currentAxisDetails = (AxisDetailBean) selection
						.getFirstElement();
			}
		});
		// the last axis that has data lines becomes the current one
		this.currentAxisDetails = null;
		for (AxisDetailBean adb : axisDetailBeans) {
			if (!adb.getDataLines().isEmpty()) {
				this.currentAxisDetails = adb;
			}
		}

		final Composite axisSettingsBody = new Composite(axisSettingGroup,
				SWT.NONE);
		// Reuses the page's one-column, zero-margin layout for the settings body.
		axisSettingsBody.setLayout(layout);
		axisSettingsBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		Group group_1 = new Group(axisSettingsBody, SWT.NONE);
		GridData gd_group_1 = new GridData(SWT.FILL, SWT.FILL, true, false);
		group_1.setLayoutData(gd_group_1);
		group_1.setText(GraphMessages.YAxisDefaultTitle);
		group_1.setLayout(new GridLayout(1, false));

		axisCombo = new Combo(group_1, SWT.DROP_DOWN | SWT.READ_ONLY);
		axisCombo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		axisConfigComposite = new Composite(axisSettingsBody, SWT.NONE);
		axisConfigComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final StackLayout axisStackLayout = new StackLayout();
		axisConfigComposite.setLayout(axisStackLayout);

		createAxisSettingsPageList();

		axisCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Shows the page at the combo's index, which lines up because pages and combo
				// entries are added together in createAxisSettingsPageList; laying out the whole
				// group lets it resize to the new page.
				axisStackLayout.topControl = axisSettingPageList.get(
						axisCombo.getSelectionIndex()).getComposite();
				axisSettingGroup.layout(true, true);
			}
		});
	}

	/**
	 * Rebuilds the per-axis pages and the axis combo from axisDetailBeans. Old pages are disposed
	 * first so repeated calls do not stack them. Axes without data lines get no page and no combo
	 * entry, so the combo index is the page index. Each page edits the y axis of the axis's first
	 * data line. At least one axis must have a data line, or get(0) below throws.
	 */
	private void createAxisSettingsPageList() {
		axisSettingPageList.clear();
		axisCombo.removeAll();
		for (Control c : axisConfigComposite.getChildren()) {
			c.dispose();
		}

		for (AxisDetailBean bean : axisDetailBeans) {
			if (bean.getDataLines().isEmpty())
				continue;
			AxisSettingPage axisSettingPage = new AxisSettingPage(bean
					.getDataLines().get(0).getyAxis());
			axisSettingPageList.add(axisSettingPage);
			axisSettingPage.createPage(axisConfigComposite);
			axisCombo.add(bean.getAxisTitle());
		}
		// Combo.select fires no selection event, so the first page is made the top control by hand
		// to match.
		axisCombo.select(0);
		((StackLayout) axisConfigComposite.getLayout()).topControl = axisSettingPageList
				.get(0).getComposite();
		axisConfigComposite.layout(true, true);
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	public List<AxisSettingPage> getAxisSettingPageList() {
		return axisSettingPageList;
	}

	public Button getDownButton() {
		return downButton;
	}

	public Button getUpButton() {
		return upButton;
	}

	public void createAxisDetailBean() {
		axisDetailBeans = xyGraphExt.createAxisDetailBean();
		tableViewer.setInput(axisDetailBeans);
	}

	/**
	 * Enables buttons by row position: both off with at most one row, only Down on row 0, only Up
	 * on the last row, both in between. With four rows, index 3 enables Up alone and index 1
	 * enables both.
	 */
	void performButtonSetup(int selectIndex) {
		if(tableViewer.getTable().getItemCount()<=1){
			upButton.setEnabled(false);
			downButton.setEnabled(false);	
		}else{
			if(selectIndex==0){
				upButton.setEnabled(false);
				downButton.setEnabled(true);
			}else if(selectIndex==tableViewer.getTable().getItemCount()-1){
				downButton.setEnabled(false);
				upButton.setEnabled(true);
			}else{
				upButton.setEnabled(true);
				downButton.setEnabled(true);
			}
		}
	}

	public void applyChanges() {
		// rearrange axis with ordering is performed before applying changes to
		// each axis
		xyGraphExt.rearrangeYAxisOrder(axisDetailBeans);

		// By here the new axis order has already been handed to the graph; only the per-page
		// settings are skipped.
		if (currentAxisDetails == null) {
			return;
		}
		for (AxisSettingPage axisConfigPage : getAxisSettingPageList()) {
			axisConfigPage.applyChanges();
		}
	}

	public List<AxisDetailBean> getAxisDetailBeans() {
		return axisDetailBeans;
	}

	/**
	 * Returns the first bean whose title equals axisName exactly, or null when none does.
	 */
	public AxisDetailBean getAxisDetailBeanByName(String axisName) {
		for (AxisDetailBean axisDetailBean : axisDetailBeans) {
			if (axisDetailBean.getAxisTitle().equals(axisName)) {
				return axisDetailBean;
			}
		}
		return null;
	}

	/**
	 * Swaps in a new axis list, shows it in the table and rebuilds the settings pages from it.
	 */
	public void setAxisDetailBeans(List<AxisDetailBean> axisDetailBeans) {
		this.axisDetailBeans = axisDetailBeans;
		tableViewer.setInput(axisDetailBeans);
		createAxisSettingsPageList();
	}

	/**
	 * Compares the axis's current range with the given bounds using exact double equality, and
	 * only on a difference pushes the range into the matching page's range control. It returns
	 * without effect when no page edits this axis or the page has no range control.
	 */
	protected void checkRangeSetting(double minValue, double maxValue,
			IDataLine dataLine) {
		Range range = dataLine.getyAxis().getRange();
		if (range.getLower() == minValue && range.getUpper() == maxValue) {
			return;
		}
		// range changed.
		AxisSettingPage page = getAxisSettingPage(dataLine.getyAxis());
		if (page == null) {
			return;
		}
		ChangeRangeComposite changeRangeContainer = page
				.getChangeRangeContainer();
		if (changeRangeContainer == null) {
			return;
		}
		changeRangeContainer.setRange(range);
	}

	/**
	 * Finds the page by Axis equality; the first match wins and null means no page edits that
	 * axis.
	 */
	private AxisSettingPage getAxisSettingPage(Axis axis) {
		for (AxisSettingPage page : axisSettingPageList) {
			if (page.getAxis().equals(axis)) {
				return page;
			}
		}
		return null;
	}

	/**
	 * Matches on the axis title and returns the first page with that title, or null.
	 */
	public AxisSettingPage getAxisSettingPage(String axisId) {
		for (AxisSettingPage page : axisSettingPageList) {
			if (page.getAxis().getTitle().equals(axisId)) {
				return page;
			}
		}
		return null;
	}

	/**
	 * Detaches every range listener kept in axisListeners from its data line's y axis, then
	 * disposes the page and its controls.
	 */
	@Override
	public void dispose() {
		for (Map.Entry<IDataLine, AxisListener> entry : axisListeners.entrySet()) {
			entry.getKey().getyAxis().removeListenr(entry.getValue());
		}
		super.dispose();
	}

}
