/*
 * Lists every tool a graph tool bar or menu can show, one constant each. A constant holds a name,
 * a text, an image path and separate SWT styles for tool bar and menu items. Its image is loaded
 * in the constructor through GraphUtil.getImageFromPath, so loading happens for all constants when
 * the enum is first initialised. Constants are single shared instances, so the setters change the
 * element for every configuration and listener at once. Declaration order is the order values()
 * returns.
 */
package com.jalsazo.graph.ui.component.configuration;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.util.GraphUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

public enum ToolElement {

	/**
	 * Arguments are name, text, image path, tool bar style and menu style. Each constant here
	 * passes the same string for both name and text.
	 */
	START 			(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Start, GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Start, "icons/toolbar/Start.png", SWT.PUSH, SWT.PUSH), 						 //$NON-NLS-1$//$NON-NLS-2$
	PAUSE  			(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Pause, GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Pause, "icons/toolbar/Pause.png", SWT.PUSH, SWT.PUSH),   			 //$NON-NLS-1$//$NON-NLS-2$
	STOP  			(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Stop, GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Stop, "icons/toolbar/Stop.png", SWT.PUSH, SWT.PUSH),   					 //$NON-NLS-1$//$NON-NLS-2$
	PANN  			(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Panning, GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Panning, "icons/toolbar/Pan.png",SWT.PUSH, SWT.PUSH),   							 //$NON-NLS-1$//$NON-NLS-2$
	RUBBERZOOM  	(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_RubberZoom, GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_RubberZoom, "icons/toolbar/Select.png",SWT.PUSH, SWT.PUSH),  		 //$NON-NLS-1$//$NON-NLS-2$
	CLEARSAMPLES 	(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Clear, GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Clear, "icons/toolbar/Clear.png",SWT.PUSH, SWT.PUSH), 		 //$NON-NLS-1$//$NON-NLS-2$
	CLEARDATALINE 	(GraphMessages.GraphToolbarFactory_Tooltip_CSVDataline_Remove, GraphMessages.GraphToolbarFactory_Tooltip_CSVDataline_Remove, "icons/toolbar/Delete.png",SWT.PUSH, SWT.PUSH),	 //$NON-NLS-1$//$NON-NLS-2$
	RESET 			(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_ResetGraph, GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_ResetGraph, "icons/toolbar/Refresh.png",SWT.PUSH, SWT.PUSH), 		 //$NON-NLS-1$//$NON-NLS-2$
	SNAPSHOT 		(GraphMessages.GraphMenuFactory_snapshotText, GraphMessages.GraphMenuFactory_snapshotText, "icons/toolbar/Camera.png",SWT.PUSH, SWT.PUSH),  		 //$NON-NLS-1$//$NON-NLS-2$
	SETTINGS 		(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Setting, GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Setting, "icons/toolbar/Settings.png",SWT.PUSH, SWT.PUSH), 		 //$NON-NLS-1$//$NON-NLS-2$
	/**
	 * EXPERT is the only constant whose menu style is SWT.CASCADE, which in SWT makes the menu
	 * item one that can carry a submenu. Its tool bar style stays SWT.PUSH.
	 */
	EXPERT 			(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Expert, GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Expert, "icons/toolbar/NATO.png",SWT.PUSH, SWT.CASCADE), 		 //$NON-NLS-1$//$NON-NLS-2$
	RESETCURSOR 	(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_ResetCursor, GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_ResetCursor, "icons/toolbar/Grid.png",SWT.PUSH, SWT.PUSH), 		 //$NON-NLS-1$//$NON-NLS-2$
	ADDCURSOR 		(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Addcursor, GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Addcursor, "icons/toolbar/Cursor.png",SWT.PUSH, SWT.PUSH), 		 //$NON-NLS-1$//$NON-NLS-2$
	REMOVECURSOR 	(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Removecursor, GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Removecursor, "icons/toolbar/Size.png",SWT.PUSH, SWT.PUSH), 	 //$NON-NLS-1$//$NON-NLS-2$
	CURSORZOOM 		(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Cursorzoom, GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Cursorzoom, "icons/toolbar/Zoom.png",SWT.PUSH, SWT.PUSH), 		 //$NON-NLS-1$//$NON-NLS-2$
	EXPORTCSV 		(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_ExportCSV, GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_ExportCSV, "icons/toolbar/Exporttext.png",SWT.PUSH, SWT.PUSH), 	 //$NON-NLS-1$//$NON-NLS-2$
	IMPORTCSV 		(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_ImportCSV, GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_ImportCSV, "icons/toolbar/Importtext.png",SWT.PUSH, SWT.PUSH), 	 //$NON-NLS-1$//$NON-NLS-2$
	ADDMARKER 		(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_AddMarker, GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_AddMarker, "icons/toolbar/Redpencil.png",SWT.PUSH, SWT.PUSH), 	 //$NON-NLS-1$//$NON-NLS-2$
	REMOVEMARKER 	(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_RemoveMarker, GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_RemoveMarker, "icons/toolbar/Eraser.png",SWT.PUSH, SWT.PUSH),  //$NON-NLS-1$//$NON-NLS-2$
	ADDBOUNDARY 	(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_AddBoundary, GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_AddBoundary, "icons/toolbar/minmaxBar.png",SWT.PUSH, SWT.PUSH), 		 //$NON-NLS-1$//$NON-NLS-2$
	REMOVEBOUNDARY 	(GraphMessages.GraphMenuFactory_RemoveboundaryText, GraphMessages.GraphMenuFactory_RemoveboundaryText, "icons/toolbar/Removeboundary.png",SWT.PUSH, SWT.PUSH), //$NON-NLS-1$//$NON-NLS-2$
	ADDTHRESHOLD 	(GraphMessages.GraphMenuFactory_AddthresholdText, GraphMessages.GraphMenuFactory_AddthresholdText, "icons/toolbar/Addthreshold.png",SWT.PUSH, SWT.PUSH), 		 //$NON-NLS-1$//$NON-NLS-2$
	REMOVETHRESHOLD (GraphMessages.GraphMenuFactory_RemovethresholdText, GraphMessages.GraphMenuFactory_RemovethresholdText, "icons/toolbar/Removethreshold.png",SWT.PUSH, SWT.PUSH),//$NON-NLS-1$//$NON-NLS-2$
	UNDO 			(GraphMessages.GraphMenuFactory_UndoText, GraphMessages.GraphMenuFactory_UndoText, "icons/toolbar/Undo.png",SWT.PUSH, SWT.PUSH), 									 //$NON-NLS-1$//$NON-NLS-2$
	REDO 			(GraphMessages.GraphMenuFactory_RedoText, GraphMessages.GraphMenuFactory_RedoText, "icons/toolbar/Redo.png",SWT.PUSH, SWT.PUSH), 									 //$NON-NLS-1$//$NON-NLS-2$
	/**
	 * MERGECSV shares its image path with IMPORTCSV, and EXPANDXAXIS shares its path with
	 * ADDMARKER.
	 */
	MERGECSV 		(GraphMessages.GraphMenuFactory_CSVMeargeText, GraphMessages.GraphMenuFactory_CSVMeargeText, "icons/toolbar/Importtext.png",SWT.PUSH, SWT.PUSH),			  	 //$NON-NLS-1$//$NON-NLS-2$
	EXPANDXAXIS 	(GraphMessages.GraphMenuFactory_ExpandXAxis, GraphMessages.GraphMenuFactory_ExpandXAxis, "icons/toolbar/Redpencil.png",SWT.PUSH, SWT.PUSH),			  	 //$NON-NLS-1$//$NON-NLS-2$
	/**
	 * The three resampling constants take literal strings instead of GraphMessages entries.
	 */
	RESAMPLENATIVE 	("Native Resampling", "Native Resampling", "icons/toolbar/ResampleNative.png",SWT.PUSH, SWT.PUSH),			  	 
	RESAMPLEAVERAGE("Average Resampling", "Average Resampling", "icons/toolbar/ResampleAverage.png",SWT.PUSH, SWT.PUSH),			  	 
	RESAMPLEMAXVALUE("Max Value Resampling", "Max Value Resampling", "icons/toolbar/ResampleMaxValue.png",SWT.PUSH, SWT.PUSH);			  	 
	
	
	
	/**
	 * Both name and text can be replaced at runtime through the setters below.
	 */
	private String name;	// Name of the element
	private String text;	// Text of the element
	private String imageName; 	// Name of the image	
	/**
	 * Read through getToolBarStyle, written through setTooBarStyle.
	 */
	private int tooBarStyle; 	// Tool Bar item style
	private int menuStyle;		// Menu item style
	/**
	 * Null until setImage receives a non-null path.
	 */
	private Image image;		// Loaded image

	
	/**
	 * Constructor
	 * @param name
	 * @param text
	 * @param image
	 * @param tooBarStyle
	 * @param menuStyle
	 */
	private ToolElement(String name, String text, String image, int tooBarStyle, int menuStyle){
		this.name = name;
		this.text = text;
		this.tooBarStyle = tooBarStyle;
		this.menuStyle = menuStyle;
		// imageName is still null at this point, so any non-null path passes the unchanged-name
		// check and is loaded. A null path leaves both image and imageName null.
		this.setImage(image);
	}
	
	public String getName() {
		return name;
	}
	
	public String getText() {
		return text;
	}
	
	public String getImageName() {
		return imageName;
	}
	
	public Image getImage(){
		return image;
	}
	
	public int getToolBarStyle() {
		return tooBarStyle;
	}

	public int getMenuStyle() {
		return menuStyle;
	}

	/**
	 * Changes the shared constant, so it is visible to every configuration that contains it.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Both listeners remove items whose text or tool tip equals the current getText value, so
	 * changing it alters which existing items a later removal matches.
	 */
	public void setText(String text) {
		this.text = text;
	}

	public void setTooBarStyle(int style) {
		this.tooBarStyle = style;
	}

	public void setMenuStyle(int style) {
		this.menuStyle = style;
	}

	/**
	 * Does nothing for null or for the path already stored. For example, START with
	 * "icons/toolbar/Start.png" keeps its loaded image. Any other path is stored and loaded again,
	 * replacing the image.
	 */
	public void setImage(String imageName) {
		// skip if image was not changed
		if ((imageName == null) || imageName.equals(this.imageName)){
			return;
		}
		this.imageName = imageName;
		this.image = GraphUtil.getImageFromPath(imageName);
	}
	
}
