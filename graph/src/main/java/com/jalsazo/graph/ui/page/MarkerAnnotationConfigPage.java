/*
 * Builds the body of the add-marker dialog: a two-column grid with a name field, a drop-down of
 * the graph's visible traces, a color picker and a font button, all filled from the marker
 * annotation passed in. Edits stay in the widgets and in the pending font field until applyChanges
 * copies them onto the annotation, so createPage must run before applyChanges. While the name is
 * edited, validateCursorAnnotation decides whether the dialog's OK button is enabled, rejecting an
 * empty name or one already used by a marker of the graph.
 */
package com.jalsazo.graph.ui.page;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.MarkerAnnotation;
import com.jalsazo.graph.ui.dialog.AddMarkerDialog;

import java.util.ArrayList;
import java.util.List;

import org.csstudio.swt.xygraph.Messages;
import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.util.XYGraphMediaFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A class which creates UI for configuring the properties of a marker annotation.
 */
public class MarkerAnnotationConfigPage {

	private XYGraphExt xyGraphExt;
	private MarkerAnnotation markerAnnotation;

	private Text nameText;
	private Combo xAxisOrTraceCombo;
	
	Label colorLabel;
	ColorSelector colorSelector;
	
	Label fontLabel;
	/**
	 * Pending font for the marker, seeded from the annotation and replaced by the font button;
	 * null means the system default, and it reaches the annotation only in applyChanges.
	 */
	Font font;
	
	private Composite composite;
	private Label xAxisLabel;

	AddMarkerDialog dialog;

	public MarkerAnnotationConfigPage(XYGraphExt xyGraphExt, MarkerAnnotation markerAnnotation, AddMarkerDialog dialog) {

		this.xyGraphExt = xyGraphExt;
		this.markerAnnotation = markerAnnotation;
		this.font = markerAnnotation.getFont();
		this.dialog = dialog;
	}

	public void createPage(final Composite pComposite) {

		composite = pComposite;

		pComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		pComposite.setLayout(new GridLayout(2, false));
		final Label nameLabel = new Label(pComposite, SWT.NONE);
		nameLabel.setText(Messages.Annotation_Name);
		nameLabel.setLayoutData(new GridData());
		nameText = new Text(pComposite, SWT.BORDER | SWT.SINGLE);
		nameText.setToolTipText(GraphMessages.MARKER_NAME_TOOLTIP);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		xAxisLabel = new Label(pComposite, SWT.NONE);
		xAxisLabel.setLayoutData(new GridData());
		xAxisOrTraceCombo = new Combo(pComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		xAxisOrTraceCombo.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		xAxisLabel.setText(Messages.Annotation_Trace);
		xAxisOrTraceCombo.setToolTipText(Messages.Annotation_TraceSnapTT);
		// Only visible traces are listed, so combo index i is the position of a trace in this
		// filtered list, not in the graph's full trace list.
		List<Trace> traces = new ArrayList<Trace>();
		for(Trace trace : xyGraphExt.getPlotArea().getTraceList()){
			if(trace.isVisible()){
				traces.add(trace);
				xAxisOrTraceCombo.add(trace.getName());
			}
		}

		// Selecting 0 first gives a fallback: if the marker's trace is hidden or unset, indexOf
		// returns -1, SWT ignores select(-1), and the first visible trace stays selected.
		xAxisOrTraceCombo.select(0);
		xAxisOrTraceCombo.select(traces.indexOf(markerAnnotation.getTrace()));

		colorLabel = new Label(pComposite, SWT.None);
		colorLabel.setText(Messages.Annotation_Color);
		colorLabel.setLayoutData(new GridData());
		colorSelector = new ColorSelector(pComposite);
		colorSelector.getButton().setLayoutData(new GridData());

		fontLabel = new Label(pComposite, SWT.None);
		fontLabel.setLayoutData(new GridData());
		final Button fontButton = new Button(pComposite, SWT.PUSH);
		fontButton.setText(Messages.Annotation_ChangeFont);
		fontButton.setLayoutData(new GridData());
		fontButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				FontDialog fontDialog = new FontDialog(pComposite.getShell());
				// A null font opens the dialog with its own default.
				if (font != null) {
					fontDialog.setFontList(font.getFontData());
				}
				FontData fontData = fontDialog.open();
				if (fontData != null) {
					font = XYGraphMediaFactory.getInstance().getFont(fontData);
					fontLabel.setText(Messages.Annotation_Font + fontData.getName());
					// The label text grows or shrinks with the font name, so the shell is laid out
					// again to resize it.
					pComposite.getShell().layout(true, true);
				}
			}
		});

		initialize();

	}

	public Composite getComposite(){ return composite; }

	public void applyChanges() {
		markerAnnotation.setName(nameText.getText());

		List<Trace> traces = new ArrayList<Trace>();
		for(Trace trace : xyGraphExt.getPlotArea().getTraceList()){
			if(trace.isVisible()){
				traces.add(trace);
			}
		}

		// The visible list is rebuilt in the same order as in createPage, so the index maps
		// correctly only if trace visibility has not changed in between; e.g. if the second
		// visible trace was chosen, index 1 picks it again here.
		markerAnnotation.setTrace(traces.get(xAxisOrTraceCombo.getSelectionIndex()));

		if(!colorSelector.getColorValue().equals(markerAnnotation.getAnnotationColor())){
			// The selector yields an RGB; the media factory supplies the matching Color to store
			// on the annotation.
			markerAnnotation.setAnnotationColor(XYGraphMediaFactory.getInstance().getColor(colorSelector.getColorValue()));
		}

		markerAnnotation.setFont(font);

	}

	public MarkerAnnotation getAnnotation() {
		return markerAnnotation;
	}

	public void setAnnotation(MarkerAnnotation markerAnnotation) {
		this.markerAnnotation = markerAnnotation;
	}

	private void initialize() {
		nameText.setText(markerAnnotation.getName());
		// Selecting the whole name lets the first keystroke replace it.
		nameText.setSelection(0, nameText.getText().length());
		colorSelector.setColorValue(markerAnnotation.getAnnotationColor().getRGB());
		fontLabel.setText(Messages.Annotation_Font+
				(font==null?Messages.Annotation_SystemDefault:font.getFontData()[0].getName()));
		fontLabel.setFont(font);
		// Registered after setText, so filling in the initial name fires no validation; each later
		// edit re-evaluates the OK button.
		nameText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				Button okButton = dialog.getButton(IDialogConstants.OK_ID);
				if (!validateCursorAnnotation()){
					okButton.setEnabled(false);
				} else {
					okButton.setEnabled(true);
				}

			}});

	}

	/**
	 * Runs on each keystroke; the comparison is exact and case-sensitive, so "Marker1" and
	 * "marker1" count as different names.
	 */
	public boolean validateCursorAnnotation(){
		boolean validCursor = true;

		String text = nameText.getText();
		if (text.isEmpty()){
			return false;
		}
		List<MarkerAnnotation> markerList = xyGraphExt.getMarkerList();
		for (MarkerAnnotation marker : markerList){
			if(marker.getName().equals(text)){
				return false;
			}
		}

		return validCursor;
	}

}
