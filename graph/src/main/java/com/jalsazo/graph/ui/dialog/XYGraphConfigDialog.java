/*
 * Provides a resizable dialog for editing an XYGraphExt's settings. It has one tab holding a
 * GraphSettingPage, and it adds Load, Save and Apply buttons ahead of OK and Cancel. The
 * constructor snapshots the graph into an XYGraphConfigCommand. Apply, Save and OK push page
 * values to the graph through applyChanges, and OK, or Cancel after any apply, records the after
 * state and registers the command, so the session becomes one undo step. Load reads a GraphSetup
 * XML file through JAXB into the setting pages, and Save writes the same structure back out from
 * the pages. createDialogArea must run before any button or dispose is used, because it is what
 * sets axisSetupPage.
 */
package com.jalsazo.graph.ui.dialog;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.model.GraphSetup;
import com.jalsazo.graph.model.GraphSetupObjectFactory;
import com.jalsazo.graph.ui.page.AxisDetailBean;
import com.jalsazo.graph.ui.page.AxisSettingPage;
import com.jalsazo.graph.ui.page.AxisSetupPage;
import com.jalsazo.graph.ui.page.GraphSettingPage;
import com.jalsazo.graph.ui.page.TraceSettingPage;
import com.jalsazo.graph.util.GraphUtil;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.csstudio.swt.xygraph.undo.XYGraphConfigCommand;
import org.csstudio.swt.xygraph.util.XYGraphMediaFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XYGraphConfigDialog extends Dialog {

	/**
	 * Graph Setting UI
	 */
	GraphSettingPage graphSettingPage;

	/**
	 * XYGraphExt instance
	 */
	XYGraphExt xyGraphExt;
	/**
	 * Command for Graph config change undo and redo
	 */
	private XYGraphConfigCommand command;

	/**
	 * Used to Check if any change happened or not
	 */
	private boolean changed = false;

	/**
	 * Taken from graphSettingPage in createDialogArea and null until then; the load, save and
	 * dispose paths all read it.
	 */
	AxisSetupPage axisSetupPage;
	/**
	 * Starting directory for both the load and the save file dialogs, read from the user.home
	 * system property.
	 */
	String userHome;
	static final Logger logger = LoggerFactory.getLogger(XYGraphConfigDialog.class);



	/**
	 * The previous state is saved before any page can change the graph, so the command spans every
	 * change made while this dialog is open. RESIZE is added on top of the inherited shell style.
	 */
	public XYGraphConfigDialog(final Shell parentShell, final XYGraphExt xyGraphExt) {
		super(parentShell);
		this.xyGraphExt = xyGraphExt;

		userHome=System.getProperty("user.home");
		graphSettingPage = new GraphSettingPage(xyGraphExt);
		command = new XYGraphConfigCommand(xyGraphExt);
		command.savePreviousStates();
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(GraphMessages.XYGraphConfigDialogExt_Config_ShellTitle);
	}

	/**
	 * Create the dialog area
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		// A FillLayout lets the single tab folder fill the dialog area as the shell is resized.
		final Composite parent_composite = (Composite) super.createDialogArea(parent);
		parent_composite.setLayout(new FillLayout());
		final TabFolder tabFolder = new TabFolder(parent_composite, SWT.NULL);

		final Composite graphTabComposite = new Composite(tabFolder, SWT.NONE);
		graphSettingPage.createPage(graphTabComposite);

		final TabItem graphConfigTab = new TabItem(tabFolder, SWT.NULL);
		graphConfigTab.setText(GraphMessages.XYGraphConfigDialogExt_TabItem1_Title);
		graphConfigTab.setToolTipText(GraphMessages.XYGraphConfigDialogExt_TabItem1_Title_Tooltip);
		graphConfigTab.setControl(graphTabComposite);
		// Cached for the button handlers and dispose, which can only run once this area has been
		// built.
		axisSetupPage=graphSettingPage.getAxisSetupPage();
		return parent_composite;
	}

	/**
	 * 
	 * Creates load, save, apply, OK and cancel buttons in button bar
	 * 
	 * @param parent
	 *            parent widget
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {

		// Each custom button needs one more column in the button bar's GridLayout, so numColumns
		// is incremented before each of the three; JFace's createButton does this itself for OK
		// and Cancel.
		GridLayout layout = ((GridLayout) parent.getLayout());
		layout.numColumns++;

		final Button loadButton = new Button(parent, SWT.PUSH);
		loadButton.setText(GraphMessages.XYGraphConfigDialog_loadButtonTitle);
		GridData loadData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		int loadWidthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		Point loadMinSize = loadButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// The hint is the larger of the standard dialog button width and the label's natural
		// width. For example, if the standard width converts to 75 pixels and the label needs 90,
		// the hint is 90.
		loadData.widthHint = Math.max(loadWidthHint, loadMinSize.x);
		loadButton.setLayoutData(loadData);
		loadButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// A null path means the user cancelled, and then nothing on the pages is reset.
				String filePath=GraphUtil.openFileDialog(getShell(), SWT.OPEN, GraphMessages.XYGraphConfigDialog_fileLoadDialogTitle, new String[] {"*.xml"}, userHome);
				if(filePath!=null)
				{
					// These page calls run before the file is read. If parsing then fails, they
					// have still taken effect, and the error is logged and shown in a message box.
					axisSetupPage.createAxisDetailBean();
					axisSetupPage.getTableViewer().refresh();
					axisSetupPage.getDownButton().setEnabled(false);
					axisSetupPage.getUpButton().setEnabled(false);
					// Each trace page is reset by initialize before the file's values are laid
					// over it.
					java.util.List<TraceSettingPage> traceSettingPageList = graphSettingPage.getTraceSettingPageList();
					for (TraceSettingPage traceSettingPage : traceSettingPageList) {
						traceSettingPage.initialize();
					}
					try{
					JAXBContext jc = JAXBContext.newInstance(com.jalsazo.graph.model.GraphSetup.class);
					Unmarshaller unmarshaller = jc.createUnmarshaller();
					// parse without DTDs or external entities
					XMLInputFactory inputFactory = XMLInputFactory.newFactory();
					inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
					inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
					XMLStreamReader reader = inputFactory.createXMLStreamReader(new StreamSource(new File(filePath)));
					final Object object;
					try {
						// The reader is closed in the finally block, so the file is released even
						// when unmarshalling throws.
						object = unmarshaller.unmarshal(reader);
					} finally {
						reader.close();
					}
					// A root of any other type is ignored without a message, leaving the pages in
					// their reset state.
					if (object instanceof GraphSetup) {
						GraphSetup graphSetup=(GraphSetup)object;
						java.util.List<GraphSetup.Trace> traces=graphSetup.getTrace();
						GraphSetup.AxisOrder axisOrder=graphSetup.getAxisOrder();
						java.util.List<GraphSetup.Axis> axisSetupList=graphSetup.getAxis();
						java.util.List<String> items=axisOrder.getItem();
						java.util.List<AxisDetailBean> tempAxisbeanList=new ArrayList<AxisDetailBean>();
						// Names from the file come first in file order, and names with no bean are
						// dropped; the remaining beans are then appended in page order. For
						// example, file order [Y2, X] over page beans [X, Y1, Y2] gives [Y2, X,
						// Y1].
						for (String string : items) {
							AxisDetailBean axisDetailBean = axisSetupPage.getAxisDetailBeanByName(string);
							if(axisDetailBean!=null)
							tempAxisbeanList.add(axisDetailBean);
						}
						java.util.List<AxisDetailBean> axisDetailBeans=axisSetupPage.getAxisDetailBeans();
						for (AxisDetailBean axisDetailBean : axisDetailBeans) {
							if(!tempAxisbeanList.contains(axisDetailBean))
								tempAxisbeanList.add(axisDetailBean);
						}
						// The list is both stored in the page and set as the table viewer's input,
						// so the table shows the new order.
						axisSetupPage.setAxisDetailBeans(tempAxisbeanList);
						axisSetupPage.getTableViewer().setInput(tempAxisbeanList);
						for (GraphSetup.Trace pTrace : traces) {
							// A trace in the file that has no page with the same name is skipped.
							TraceSettingPage traceSettingPage = graphSettingPage.getTraceSettingPageByName(pTrace.getId());
							if(traceSettingPage==null)
								continue;
							// Point style and trace type are matched by their string form; a value
							// not found leaves the combo's current selection unchanged.
							int pointStyleindex=Arrays.asList(Trace.PointStyle.stringValues()).indexOf(pTrace.getTracePointStyle());
							if(pointStyleindex!=-1)
								traceSettingPage.getPointStyleCombo().select(pointStyleindex);	
							int traceTypeIndex=traceSettingPage.getTraceTypeStringValues().indexOf(pTrace.getTraceType());
							if(traceTypeIndex!=-1)
								traceSettingPage.getTraceTypeCombo().select(traceTypeIndex);
							BigInteger traceLineWidth = pTrace.getTraceLineWidth();
							if(traceLineWidth!=null){
								// Widths 1 to 3 map to combo indexes 0 to 2, so width 2 selects
								// index 1. Any other width throws; the exception is caught below
								// and ends the load at this trace, while traces already handled
								// keep their new values.
								int thickValue=traceLineWidth.intValue();
							if(thickValue>3 || thickValue<1)
								throw new IllegalStateException("Wrong Trace Width value, please make width between 1 to 3");
							traceSettingPage.getTraceThicknessCombo().select(thickValue-1);
							}
							GraphSetup.Trace.TraceColor traceColor = pTrace.getTraceColor();
							Color color=XYGraphMediaFactory.getInstance().getColor(traceColor.getRed(), traceColor.getGreen(), traceColor.getBlue());
							if(traceSettingPage.getTraceColorSelector().getColorValue()!=color.getRGB())
							traceSettingPage.getTraceColorSelector().setColorValue(color.getRGB());
							final java.util.List<Trace> xyTrace=xyGraphExt.getPlotArea().getTraceList();
							// give the first other trace with the same color a random color
							for (Trace trace:xyTrace) {
								// The other trace's color is read from the graph itself, not from
								// its page. At most one clashing trace is recoloured before the
								// loop breaks, and each random component lies from 0 to 254.
								if(!trace.getName().equals(pTrace.getId())){
									if(trace.getTraceColor().equals(color)){
										Random generator = new Random();
										Color newColor=XYGraphMediaFactory.getInstance().getColor(generator.nextInt(255), generator.nextInt(255), generator.nextInt(255));
										TraceSettingPage clashingTracePage = graphSettingPage.getTraceSettingPageByName(trace.getName());
										clashingTracePage.getTraceColorSelector().setColorValue(newColor.getRGB());
										break;
									}
								}
							}
						}
						// An axis in the file with no matching setting page is skipped. The range
						// is set only when autoscale is off, so an autoscaled axis keeps its
						// current range.
						for (GraphSetup.Axis axisSetup : axisSetupList) {
							AxisSettingPage page=axisSetupPage.getAxisSettingPage(axisSetup.getId());
							if (page==null)
								continue;
							page.setAutoscale(axisSetup.isAxisAutoscale());
							if(!page.isAutoscale())
								page.setRange(new Range(axisSetup.getAxisMinimum(), axisSetup.getAxisMaximum()));
							page.setFormatText(axisSetup.getAxisFormat());
							page.setLogEnabled(axisSetup.isLogEnable());
						}
					}
					}catch (JAXBException | XMLStreamException | IllegalStateException e1) {
						logger.error("Inernal Error!!!!", e1);
						MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR);
						messageBox.setMessage(e1.toString());
						messageBox.setText(GraphMessages.XYGraphConfigDialog_fileLoadDialogTitle);
						messageBox.open();
					}
				}
			}
		});

		layout.numColumns++;
		final Button save = new Button(parent, SWT.PUSH);
		save.setText(GraphMessages.XYGraphConfigDialog_saveButtonTitle);
		GridData saveData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		int saveWidthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		Point saveMinSize = save.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		saveData.widthHint = Math.max(saveWidthHint, saveMinSize.x);
		save.setLayoutData(saveData);

		save.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The pages are applied before the file dialog opens, so cancelling the file
				// choice still leaves the changes applied and marks the dialog as changed.
				applyChanges();
				String filePath=GraphUtil.openFileDialog(getShell(), SWT.SAVE, GraphMessages.XYGraphConfigDialog_fileSaveDialogTitle, new String[] {"*.xml"}, userHome);
				if(filePath!=null)
				{
					GraphSetupObjectFactory objFactory=new GraphSetupObjectFactory();
					GraphSetup graphSetup = objFactory.createGraphSetup();

					// Each axis is written under its title as the id, which load later passes to
					// getAxisSettingPage to find the page again.
					java.util.List<AxisSettingPage> axisSettingPageList = axisSetupPage.getAxisSettingPageList();
					
					for (AxisSettingPage axisSettingPage : axisSettingPageList) {
						GraphSetup.Axis graphSetupAxis = objFactory.createGraphSetupAxis();
						graphSetupAxis.setAxisFormat(axisSettingPage.getFormatText());
						graphSetupAxis.setId(axisSettingPage.getAxis().getTitle());
						graphSetupAxis.setLogEnable(axisSettingPage.isLogEnabled());
						graphSetupAxis.setAxisMinimum(axisSettingPage.getMinimum()); 
						graphSetupAxis.setAxisMaximum(axisSettingPage.getMaximum());
						graphSetupAxis.setAxisAutoscale(axisSettingPage.isAutoscale());
						graphSetup.getAxis().add(graphSetupAxis );
					}
					java.util.List<TraceSettingPage> traceSettingPageList = graphSettingPage.getTraceSettingPageList();
					for (TraceSettingPage traceSettingPage : traceSettingPageList) {
						GraphSetup.Trace graphSetupTrace = objFactory.createGraphSetupTrace();
						// The trace name is the id that load later matches through
						// getTraceSettingPageByName.
						graphSetupTrace.setId(traceSettingPage.getTrace().getName());
						GraphSetup.Trace.TraceColor traceColor = new GraphSetup.Trace.TraceColor();
						traceColor.setRed(traceSettingPage.getTraceColorSelector().getColorValue().red);
						traceColor.setGreen(traceSettingPage.getTraceColorSelector().getColorValue().green);
						traceColor.setBlue(traceSettingPage.getTraceColorSelector().getColorValue().blue);
						graphSetupTrace.setTraceColor(traceColor);
						graphSetupTrace.setTracePointStyle(traceSettingPage.getPointStyleCombo().getText());
						graphSetupTrace.setTraceType(traceSettingPage.getTraceTypeCombo().getText());
						// An SWT Combo reports -1 when nothing is selected (a width outside 1 to 3),
						// and then no width is written, as load rejects width 0.
						int thicknessIndex=traceSettingPage.getTraceThicknessCombo().getSelectionIndex()+1;
						graphSetupTrace.setTraceLineWidth(BigInteger.valueOf(thicknessIndex));
						traceSettingPage.applyChanges();
						graphSetupTrace.setTraceLineWidth(thicknessIndex == 0 ? null : BigInteger.valueOf(thicknessIndex));
						graphSetup.getTrace().add(graphSetupTrace );
					}
					// The axis order comes from the page's current bean list, which is the order
					// load restores first.
					GraphSetup.AxisOrder axisOrder = objFactory.createGraphSetupAxisOrder();
					java.util.List<AxisDetailBean> axisBeanList = axisSetupPage.getAxisDetailBeans();
					java.util.List<String> items = axisOrder.getItem();
					for (AxisDetailBean axisDetailBean : axisBeanList) {
						items.add(axisDetailBean.getAxisTitle());
					}
					graphSetup.setAxisOrder(axisOrder);
					JAXBContext jc;
					try {
						// The marshaller writes straight to the chosen file. A JAXBException is
						// logged and shown, while the changes already applied to the graph stay in
						// place.
						jc = JAXBContext.newInstance(com.jalsazo.graph.model.GraphSetup.class);
						Marshaller marshaller = jc.createMarshaller();
						marshaller.marshal(graphSetup, new File(filePath));
					
					} catch (JAXBException e1) {
						logger.error("Inernal Error!!!!", e1);
						MessageBox messageBox = new MessageBox(getShell(), SWT.ICON_ERROR);
						messageBox.setMessage(e1.toString());
						messageBox.setText(GraphMessages.XYGraphConfigDialog_fileSaveDialogTitle);
						messageBox.open();
					}
				}
			}
		});

		layout.numColumns++;
		final Button applyButton = new Button(parent, SWT.PUSH);
		applyButton.setText(GraphMessages.XYGraphConfigDialogExt_ConfigButton_Name);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// Sized by the same rule as the load and save buttons: the larger of the standard width
		// and the label's natural width.
		int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		Point minSize = applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		data.widthHint = Math.max(widthHint, minSize.x);
		applyButton.setLayoutData(data);



		applyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				applyChanges();
			}
		});
		// OK is created as the default button, but the shell default is then switched to Save
		// below, so pressing Enter triggers Save.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, GraphMessages.Dialog_Button_Cancel, false);

		final Shell shell = parent.getShell();

		if (shell != null)
			shell.setDefaultButton(save);
	}

	@Override
	protected void okPressed() {
		// Applies the pages, captures the after state and registers the command, so a later undo
		// returns the graph to the constructor's snapshot.
		applyChanges();
		command.saveAfterStates();
		xyGraphExt.getOperationsManager().addCommand(command);
		super.okPressed();
	}

	/**
	 * Apply graph setting changes
	 */
	void applyChanges() {
		// Set on every apply, including the apply done by Save, so that Cancel still records an
		// undo command for changes already pushed to the graph.
		changed = true;
		graphSettingPage.applyChanges();
	}

	@Override
	protected void cancelPressed() {
		// When applyChanges never ran, no command is registered and the dialog simply closes.
		if (changed) {
			command.saveAfterStates();
			xyGraphExt.getOperationsManager().addCommand(command);
		}
		super.cancelPressed();
	}

	public void dispose() {
		// Only the axis setup page is disposed here, and JFace's Dialog does not call this method
		// itself.
		axisSetupPage.dispose();
	}

}
