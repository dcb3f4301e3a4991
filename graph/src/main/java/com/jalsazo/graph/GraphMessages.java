/*
 * Supplies the graph plug-in's user-visible texts as static String fields that Eclipse NLS fills
 * from a properties bundle when the class is first initialized. Each public static String field is
 * matched by its exact name to a key in the bundle for the current locale, so callers just read a
 * field such as GraphMenuFactory_UndoText. The static initializer fills the fields, and only after
 * it runs do the three annotation constants at the end copy their source fields; the class's
 * textual order guarantees that sequence.
 */
package com.jalsazo.graph;

import org.eclipse.osgi.util.NLS;

/**
 * Turns off every PMD rule for this class, so its public, non-final static fields and mixed naming
 * styles raise no PMD warnings.
 */
@SuppressWarnings("PMD")
public class GraphMessages extends NLS {
	/**
	 * Base name of the bundle: NLS looks for messages.properties in the com/jalsazo/graph package,
	 * plus locale variants such as messages_de.properties. The NON-NLS marker keeps this string
	 * out of externalization tooling.
	 */
	private static final String BUNDLE_NAME = "com.jalsazo.graph.messages"; //$NON-NLS-1$

	/**
	 * NLS.initializeMessages assigns each public static String field here the value stored under
	 * the key with the same name. A field whose key is absent from the bundle does not stay null;
	 * NLS gives it a placeholder message naming the missing key.
	 */
	public static String AddBoundaryAnnotation_dialogHeader;

	/**
	 * Each name must equal its properties key character for character, so renaming a field without
	 * renaming its key in messages.properties makes it show the missing-message placeholder.
	 */
	public static String AxisSettingPage_ConfigButton_AutoFormat;
	public static String AxisSettingPage_ConfigButtonLog_Title;
	public static String AxisSettingPage_Format_Pattern_Error_Text;
	public static String AxisSettingPage_Format_Pattern_ErrorMessage;
	public static String AxisSettingPage_FormatLabel_Text;

	public static String AxisSetupComponent_Combo_Default_XAxis_Text;
	public static String AxisSetupComponent_Combo_Default_YAxis_Text;
	public static String AxisSetupComponent_Table_Column_Header_Source_Measurement;
	public static String AxisSetupComponent_Table_Column_Header_XAxis;
	public static String AxisSetupComponent_Table_Column_Header_YAxis;
	public static String AxisSetupComponent_Tree_Live;

	public static String AxisSetupPage_Button_Dwn_Text;
	public static String AxisSetupPage_Button_Up_Text;

	public static String BoundaryAnnotationConfigPage_allSelection;
	public static String BoundaryAnnotationConfigPage_labelText;

	/**
	 * These names carry no class prefix; NLS ignores prefixes and binds by the whole name alone,
	 * so XAxisDefaultTitle reads the key XAxisDefaultTitle.
	 */
	public static String XAxisDefaultTitle;
	public static String YAxisDefaultTitle;

	/**
	 * Upper-case names bind the same way. Property keys are case-sensitive, so this field reads
	 * the key MARKER_ADD and would not match marker_add.
	 */
	public static String MARKER_ADD;
	public static String THRESHOLD_ADD;
	public static String CSVOperationHandler_Export_Error_Directory;
	public static String CSVOperationHandler_Export_Error_Missingpath;
	public static String CSVOperationHandler_Import_ErrorMissingpath;
	public static String CSVOperationHandler_Infoben_ErrorMissingpath;
	public static String CSVOperationHandler_Read_Error_PathNotSet;
	public static String CURSOR_ADD;

	/**
	 * Declaration order has no effect on loading, because NLS matches fields by name. That is why
	 * groups can be interleaved, as with the tooltip and trace-setting texts below.
	 */
	public static String MARKER_NAME_TOOLTIP;
	public static String Messages_Cursor;
	public static String Messages_Marker;
	public static String Messages_Threshold;
	public static String THRESHOLD_NAME_TOOLTIP;
	public static String TraceSettingPage_LineThickness;
	public static String TraceSettingPage_Ordinary;
	public static String TraceSettingPage_Point_Style;
	public static String TraceSettingPage_Thick;
	public static String TraceSettingPage_Thin;
	public static String TraceSettingPage_Trace_Color;
	public static String TraceSettingPage_TraceType;
	public static String CURSOR_NAME_TOOLTIP;

	public static String CursorDetailModel_Milliseconds;
	public static String CursorDetailModel_Minutes;
	public static String CursorDetailModel_Seconds;

	public static String DataLine_DataLine_XAxis_Vlidation_Text;
	public static String DataLine_Unit_Validation_Alert_Title;
	public static String DataLine_Unit_Vlidation_Text;

	/**
	 * These fields are assigned once, when the class is initialized, but they are not final. Any
	 * later assignment changes the text for every reader in the same class loader, because all
	 * callers share the one static field.
	 */
	public static String GraphActionHandler_BlankBoundary_ErrorText;
	public static String GraphActionHandler_Boundary_Error_Title;
	public static String GraphActionHandler_BoundaryLineEmptyError;
	public static String GraphActionHandler_BoundaryLineStraightLine;
	public static String GraphActionHandler_BoundaryLineTitleError;
	public static String GraphActionHandler_CSVImportErrorText;
	public static String GraphActionHandler_CSVImportErrorTitle;
	public static String GraphActionHandler_CursorErrorTitle;
	public static String GraphActionHandler_CursroZoom_Alert_Text;
	public static String GraphActionHandler_CursroZoom_Alert_Title;
	public static String GraphActionHandler_DeltaXAxis;
	public static String GraphActionHandler_DeltaYAxis;
	public static String GraphActionHandler_Difference_Text;
	public static String GraphActionHandler_DuplicateCursorAlert;
	public static String GraphActionHandler_ExportCSV_Alert_Title;

	public static String GraphActionHandler_milliseconds;
	public static String GraphActionHandler_Marker_Error_Title;
	public static String GraphActionHandler_Minute;
	public static String GraphActionHandler_NoDataLine_Alert_Text;
	public static String GraphActionHandler_Second;
	public static String GraphActionHandler_SettingAlertHeader;
	public static String GraphActionHandler_SettingAlertText;
	public static String GraphComponent_Graph_Name;
	public static String GraphComponent_XAxisName;
	public static String GraphComposite_ExpanBarTitle;
	public static String GraphComposite_TabTitle_Detail;
	public static String GraphComposite_TabTitle_Setup;

	/**
	 * The detail-table column titles are read like every other field, directly as
	 * GraphMessages.GraphDetailComposite_ColumnTitle_Value, with no lookup call and no instance.
	 */
	public static String GraphDetailComposite_ColumnTitle_Difference;
	public static String GraphDetailComposite_ColumnTitle_Property;
	public static String GraphDetailComposite_ColumnTitle_Value;
	public static String GraphMenuFactory_AddthresholdText;
	public static String GraphMenuFactory_ClearDataLine;

	public static String GraphMenuFactory_ClearMessageText;
	public static String GraphMenuFactory_CSVMeargeText;
	public static String GraphMenuFactory_ExpandXAxis;
	public static String GraphMenuFactory_MessageTitle;
	public static String GraphMenuFactory_RedoText;
	public static String GraphMenuFactory_RemoveboundaryText;
	public static String GraphMenuFactory_RemovethresholdText;
	public static String GraphMenuFactory_snapshotText;
	public static String GraphMenuFactory_UndoText;

	public static String GraphMenuItemFactory_AdditionalTool_Text;
	public static String GraphSettingPage_AxisComboPrefix;

	public static String GraphSettingPage_AxisConfigComboText;
	public static String GraphSettingPage_AxisSelectGroupTest;
	public static String GraphSettingPage_Graph_Setting;
	public static String GraphSettingPage_ShowLegend;

	public static String GraphSettingPage_ShowTitle;
	public static String GraphSettingPage_TitleLabel;
	public static String GraphSettingPage_TraceConfigGroupChangeSetting;
	public static String GraphSettingPage_TraceSelectGroupText;
	public static String GraphToolbarFactory_Graph_ClearTitle;
	public static String GraphToolbarFactory_Messagebox_Title;

	/**
	 * Each toolbar tooltip has its own key, so a translation can word every button separately. A
	 * locale file such as messages_de.properties only needs the keys it overrides.
	 */
	public static String GraphToolbarFactory_Tooblitem_Tooltip_AddBoundary;
	public static String GraphToolbarFactory_Tooblitem_Tooltip_Addcursor;
	public static String GraphToolbarFactory_Tooblitem_Tooltip_AddMarker;
	public static String GraphToolbarFactory_Tooblitem_Tooltip_Clear;
	public static String GraphToolbarFactory_Tooblitem_Tooltip_Cursorzoom;
	public static String GraphToolbarFactory_Tooblitem_Tooltip_Expert;

	public static String GraphToolbarFactory_Tooblitem_Tooltip_ExportCSV;
	public static String GraphToolbarFactory_Tooblitem_Tooltip_ImportCSV;
	public static String GraphToolbarFactory_Tooblitem_Tooltip_Panning;
	public static String GraphToolbarFactory_Tooblitem_Tooltip_Pause;
	public static String GraphToolbarFactory_Tooblitem_Tooltip_Removecursor;
	public static String GraphToolbarFactory_Tooblitem_Tooltip_RemoveMarker;
	public static String GraphToolbarFactory_Tooblitem_Tooltip_ResetCursor;
	public static String GraphToolbarFactory_Tooblitem_Tooltip_ResetGraph;
	public static String GraphToolbarFactory_Tooblitem_Tooltip_RubberZoom;
	public static String GraphToolbarFactory_Tooblitem_Tooltip_Setting;
	public static String GraphToolbarFactory_Tooblitem_Tooltip_Start;
	public static String GraphToolbarFactory_Tooblitem_Tooltip_Stop;
	public static String GraphToolbarFactory_Tooltip_CSVDataline_Remove;
	/**
	 * The remove-dialog texts are grouped per dialog by prefix. The prefix is only a naming
	 * convention and has no meaning to NLS.
	 */
	public static String RemoveAnnotationDialogExt_Alert;
	public static String RemoveAnnotationDialogExt_RemoveLabel_Text;
	public static String RemoveAnnotationDialogExt_Shell_Title;
	public static String RemoveBoundaryAnnotation_Removebounday_Text;
	public static String RemoveBoundaryAnnotationConfigPage_Combo_All;
	public static String RemoveBoundaryAnnotationConfigPage_DataLine_Label;
	public static String RemoveCursorDialog_Remove_Alert;
	public static String RemoveCursorDialog_RemoveLabelText;
	public static String RemoveCursorDialog_Shell_Title;

	public static String RemoveMarkerDialog_Alert;
	public static String RemoveMarkerDialog_LabelText;
	public static String RemoveMarkerDialog_Shell_Title;
	public static String RemoveThresholdDialog_Alert;
	public static String RemoveThresholdDialog_DialogText;
	public static String RemoveThresholdDialog_Title;
	public static String XYGraphConfigDialog_fileLoadDialogTitle;
	public static String XYGraphConfigDialog_fileSaveDialogTitle;
	public static String XYGraphConfigDialog_loadButtonTitle;
	public static String XYGraphConfigDialog_saveButtonTitle;
	public static String XYGraphConfigDialogExt_Config_ShellTitle;
	public static String XYGraphConfigDialogExt_ConfigButton_Name;
	public static String XYGraphConfigDialogExt_TabItem1_Title;
	public static String XYGraphConfigDialogExt_TabItem1_Title_Tooltip;
	/**
	 * These button labels have no per-dialog prefix, so one key serves every dialog that reads
	 * them.
	 */
	public static String GraphMenuFactory_MessageDialog_Yes;
	public static String GraphMenuFactory_MessageDialog_No;
	public static String Dialog_Button_Okay;
	public static String Dialog_Button_Apply;
	public static String Dialog_Button_Cancel;
	public static String AxisSetupPage_group_text;
	public static String AxisSetupPage_group_1_text;
	public static String AxisSetupPage_setting_group_text;
	public static String GraphSettingPage_TraceGroupText;
	/**
	 * The last field bound by NLS. Any field added after the static block below is still bound,
	 * since NLS scans every public static String field of the class by reflection.
	 */
	public static String AxisSetupPage_Axis_Range;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, GraphMessages.class);
	}

	/**
	 * These copies take their values at class initialization. Static initializers run in textual
	 * order, so placed after the static block they get the loaded texts; moved above it they would
	 * capture null. Because they are copies, a later reassignment of Messages_Marker does not
	 * reach MARKER_ANNOTATION_MESSAGE.
	 */
	public static final String MARKER_ANNOTATION_MESSAGE = Messages_Marker;
	public static final String THRESHOLD_ANNOTATION_MESSAGE = Messages_Threshold;
	public static final String CURSOR_ANNOTATION_MESSAGE = Messages_Cursor;
	/**
	 * No instances are created, since every text is reached through the static fields.
	 */
	private GraphMessages() {
	}
}
