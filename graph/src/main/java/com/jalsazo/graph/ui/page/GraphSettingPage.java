/*
 * Builds the combined trace and axis settings page: a read-only combo picks which TraceSettingPage
 * a StackLayout shows, one page per trace on the plot, and an AxisSetupPage below handles the Y
 * axes. applyChanges runs the axis page first, then each trace page, then pushes every data line
 * drawn by that trace to the graph and repaints once at the end. createPage needs at least one
 * trace, since it shows the first page directly.
 */
package com.jalsazo.graph.ui.page;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.graphDataLine.IDataLine;

import java.util.ArrayList;
import java.util.List;

import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.figures.XYGraph;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * This class controls all the elements displayed in the traces and axis setup
 * page. <br>
 * Any changes required to that page should be done here.
 */
public class GraphSettingPage {

	/** The plot that is currently being configured. */
	private XYGraphExt xyGraph;

	AxisSetupPage axisSetupPage;

	/**
	 * Filled in plot trace order by createPage, so index i matches combo entry i.
	 */
	List<TraceSettingPage> traceSettingPageList;

	public GraphSettingPage(XYGraphExt xyGraph) {
		this.xyGraph = xyGraph;
		this.traceSettingPageList = new ArrayList<TraceSettingPage>();
	}

	public void createPage(Composite composite) {
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(1, false));
		Group traceSelectGroup = new Group(composite, SWT.NONE);
		traceSelectGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		traceSelectGroup.setText(GraphMessages.GraphSettingPage_TraceSelectGroupText);
		traceSelectGroup.setLayout(new GridLayout(1, false));

		Group traceGroup = new Group(traceSelectGroup, SWT.NONE);
		traceGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		traceGroup.setText(GraphMessages.GraphSettingPage_TraceGroupText);
		traceGroup.setLayout(new GridLayout(1, false));


		final Combo traceCombo = new Combo(traceGroup, SWT.DROP_DOWN
				| SWT.READ_ONLY);
		traceCombo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		final Composite traceConfigComposite = new Composite(traceSelectGroup,
				SWT.NONE);
		traceConfigComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false));
		final StackLayout traceStackLayout = new StackLayout();
		traceConfigComposite.setLayout(traceStackLayout);

		// Each trace gets its own group in the stacked composite, and its name goes into the combo
		// at the same index as its page.
		for (Trace trace : xyGraph.getPlotArea().getTraceList()) {
			Group traceConfigGroup = new Group(traceConfigComposite, SWT.NONE);
			traceConfigGroup.setText(GraphMessages.GraphSettingPage_TraceConfigGroupChangeSetting);
			traceConfigGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
					true, true));

			TraceSettingPage traceSettingPage = new TraceSettingPage(trace);
			traceSettingPage.createPage(traceConfigGroup);
			traceSettingPageList.add(traceSettingPage);

			traceCombo.add(trace.getName());
		}
		// The combo's select call below fires no selection event, so the first page is made
		// visible here by hand.
		traceStackLayout.topControl = traceSettingPageList.get(0)
				.getComposite();

		traceCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int index = traceCombo.getSelectionIndex();
				traceStackLayout.topControl = traceSettingPageList.get(index)
						.getComposite();
				traceConfigComposite.layout(true, true);
			}
		});

		// Added to the same one-column composite, so the axis section sits under the trace
		// section.
		axisSetupPage = new AxisSetupPage(composite, SWT.NONE, xyGraph);

		traceCombo.select(0);
	}

	public void applyChanges() {
		axisSetupPage.applyChanges();

		for (TraceSettingPage traceSettingPage : traceSettingPageList) {
			traceSettingPage.applyChanges();
			Trace trace = traceSettingPage.getTrace();
			for (IDataLine dataLine : xyGraph.getDataLineList()) {
				// Compares by identity, so each data line that draws this very trace is updated,
				// and a trace shared by several lines updates them all.
				if (dataLine.getTrace() == trace) {
					// update this dataline
					xyGraph.updateDataLine(dataLine);
				}
			}
		}

		xyGraph.repaint();
	}

	public XYGraph getXYGraph() {
		return xyGraph;
	}

	public List<TraceSettingPage> getTraceSettingPageList() {
		return traceSettingPageList;
	}

	public AxisSetupPage getAxisSetupPage() {
		return axisSetupPage;
	}

	/**
	 * Returns the first page whose trace name equals traceName, or null when none does.
	 */
	public TraceSettingPage getTraceSettingPageByName(String traceName) {
		for (TraceSettingPage traceSettingPage : traceSettingPageList) {
			if (traceSettingPage.getTrace().getName().equals(traceName)) {
				return traceSettingPage;
			}
		}
		return null;
	}
}
