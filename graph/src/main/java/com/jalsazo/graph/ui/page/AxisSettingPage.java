/*
 * Lets the user edit one Axis and writes the edits back to it. createPage adds a composite holding
 * a range group built by ChangeRangeComposite around the axis, while createAxisFormatGroup builds
 * log-scale and auto-format check boxes plus a format pattern field. Each getter reads its widget
 * when that widget exists and otherwise falls back to the axis's current value, and each setter
 * does nothing without its widget. applyChanges pushes log scale, auto format, the pattern and the
 * range settings onto the axis, trying the pattern first and restoring the old one if formatting
 * fails.
 */
package com.jalsazo.graph.ui.page;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.measurement.presentation.component.ChangeRangeComposite;

import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

public class AxisSettingPage {

	//axis
	Axis axis;

	//children
	private Button logButton;
	Button autoFormat;
	Label formatLabel;
	Text formatText;

	//composite
	private Composite composite; 

	//change range component
	private ChangeRangeComposite changeRangeComposite;

	public AxisSettingPage(Axis axis) {
		this.axis = axis;


	}


	/**
	 * Create axis setting page
	 * @param parentComposite
	 */
	public void createPage(Composite parentComposite) {

		// The page gets its own composite inside the parent; zero margin width keeps its group
		// flush with the parent's sides.
		composite = new Composite(parentComposite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		composite.setLayout(layout);

		createAxisScaleGroup();

	}

	//create axis scale group
	private void createAxisScaleGroup() {
		Group axisRange = new Group(composite, SWT.NONE);
		axisRange.setLayout(new GridLayout(1, false));
		GridData gd_group_AxisRange = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		axisRange.setLayoutData(gd_group_AxisRange);
		axisRange.setText(GraphMessages.AxisSetupPage_Axis_Range);
		
		// The range widget is bound to the axis here; applyChanges and the range getters later
		// read its minimum, maximum, autoscale and threshold.
		changeRangeComposite = new ChangeRangeComposite(axisRange, SWT.NONE, axis);

	}

	/**Create group axis format**/
	private void createAxisFormatGroup() {

		Group axisConfigGroup = new Group(composite, SWT.NONE);
		axisConfigGroup.setLayout(new GridLayout(2, false));
		axisConfigGroup.setText(GraphMessages.GraphSettingPage_AxisConfigComboText);
		axisConfigGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		GridData labelGd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);

		//log button
		logButton = new Button(axisConfigGroup, SWT.CHECK);
		configCheckButton(logButton, GraphMessages.AxisSettingPage_ConfigButtonLog_Title);
		logButton.setSelection(axis.isLogScaleEnabled());

		//auto format button.
		autoFormat = new Button(axisConfigGroup, SWT.CHECK);
		configCheckButton(autoFormat, GraphMessages.AxisSettingPage_ConfigButton_AutoFormat);

		// Add label format
		labelGd  = new GridData(SWT.BEGINNING, SWT.LEFT, true, false, 1, 1);
		formatLabel = new Label(axisConfigGroup, SWT.NONE);
		labelGd  = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		formatLabel.setLayoutData(labelGd);
		formatLabel.setText(GraphMessages.AxisSettingPage_FormatLabel_Text);

		// Add Text format
		formatText = new Text(axisConfigGroup, SWT.SINGLE | SWT.BORDER);
		GridData gd = 
			new GridData(SWT.FILL, SWT.RIGHT, true, false, 1, 1);
		formatText.setLayoutData(gd);
		formatText.setText(axis.getFormatPattern());


		// The pattern field can be edited only while auto format is off.
		autoFormat.setSelection(axis.isAutoFormat());
		formatText.setEnabled(!autoFormat.getSelection());

		autoFormat.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Switching auto format on refills the field with the axis's current pattern and
				// drops any typed text; switching it off keeps what is shown so it can be edited.
				formatText.setEnabled(!autoFormat.getSelection());
				if(autoFormat.getSelection()) {
					formatText.setText(axis.getFormatPattern());
				}
			}


		});


	}

	//config for check button (log or autoFormat)
	private void configCheckButton(Button button, String text) {
		button.setText(text);
		// Spanning both columns puts each check box on its own row, leaving the format label and
		// text to share the next row.
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1));
	}

	public Composite getComposite() {
		return composite;
	}

	public void applyChanges() {
		// These getters read the check boxes when they exist and otherwise return the axis's own
		// values, so without the format group the axis is set to what it already has.
		axis.setLogScale(isLogEnabled());
		axis.setAutoFormat(isAutoFormat());

		if(!isAutoFormat()) {
			// The old pattern is kept so that a rejected pattern can be undone.
			String saveFormat = axis.getFormatPattern();
			axis.setFormatPattern(getFormatText());

			try {
				// Formatting 0 is a trial run: if the new pattern throws, the saved pattern goes
				// back on the axis and the exception text is shown in an error box.
				// Display.getCurrent returns a display only on the UI thread.
				axis.format(0);
			}catch (Exception e) {
				//recover last format
				axis.setFormatPattern(saveFormat);
				MessageBox mb = new MessageBox(Display.getCurrent().getActiveShell(), SWT.OK | SWT.ICON_ERROR);
				mb.setMessage(GraphMessages.AxisSettingPage_Format_Pattern_ErrorMessage + e.getMessage());
				mb.setText(GraphMessages.AxisSettingPage_Format_Pattern_Error_Text);
				mb.open();
			}
		}

		// Range settings are applied only after createPage has built the range widget.
		if(changeRangeComposite != null) {
			//apply change range
			if(!changeRangeComposite.isAutoscale()) {
				// Set range
				if(changeRangeComposite.isAutoscaleDurty()) {
					// With autoscale off, the range and the flag are written only when
					// isAutoscaleDurty returns true; for example, minimum 0 and maximum 10 give
					// the axis Range(0, 10) with autoscale false, and otherwise the axis keeps its
					// range.
					axis.setRange(new Range(changeRangeComposite.getMinimum(), changeRangeComposite.getMaximum()));
					axis.setAutoScale(changeRangeComposite.isAutoscale());
				}
			}else {
				// With autoscale on, only the flag is written and the minimum and maximum are not
				// read.
				axis.setAutoScale(changeRangeComposite.isAutoscale());

			}

			// The threshold is written in both branches.
			axis.setAutoScaleThreshold(getAutoscaleThreshold());	
		}

	}

	public Axis getAxis() {
		return axis;
	}

	public boolean isLogEnabled() {
		// The log box's state is used once it exists; before that, the axis's own setting is
		// reported.
		if(logButton != null) {
			return logButton.getSelection();
		}
		return axis.isLogScaleEnabled();
	}

	public void setLogEnabled(boolean logEnabled) {
		// Without the log box the value is dropped, so a later read still returns the axis's
		// setting.
		if(logButton != null) {
			logButton.setSelection(logEnabled);
		}
	}

	public boolean isAutoFormat() {
		if(autoFormat != null) {
			return autoFormat.getSelection();
		}
		return axis.isAutoFormat();
	}

	public void setAutoFormat(boolean autoFormat) {
		if(this.autoFormat != null) {
			this.autoFormat.setSelection(autoFormat);
		}
	}

	public String getFormatText() {
		if(formatText != null) {
			return formatText.getText();
		}
		return axis.getFormatPattern();
	}

	public void setFormatText(String formatPattern) {
		if(formatText != null) {
			formatText.setText(formatPattern);
		}

	}


	/**
	 * @return the changeRangeContainer
	 */
	public ChangeRangeComposite getChangeRangeContainer() {
		return changeRangeComposite;
	}


	/**
	 * @param range the range to set
	 */
	public void setRange(Range range) {
		if(changeRangeComposite != null) {
			changeRangeComposite.setRange(range);
		}
	}


	/**
	 * @param autoScale the autoScale to set
	 */
	public void setAutoscale(boolean autoScale) {
		if(changeRangeComposite != null) {
			changeRangeComposite.setAutoscale(autoScale);
		}
	}

	/**
	 * @param autoScaleThreshold the autoScaleThreshold to set
	 */
	public void setAutoscaleThreshold(double autoScaleThreshold) {
		if(changeRangeComposite != null) {
			changeRangeComposite.setAutoscaleThreshold(autoScaleThreshold);
		}
	}


	/**
	 * @return the minimum
	 */
	public double getMinimum() {
		// Before the range widget exists, the bounds come from the axis's current Range.
		if(changeRangeComposite != null) {
			return changeRangeComposite.getMinimum();
		}
		return axis.getRange().getLower();
	}


	/**
	 * @return the maximum
	 */
	public double getMaximum() {
		if(changeRangeComposite != null) {
			return changeRangeComposite.getMaximum();
		}
		return axis.getRange().getUpper();
	}


	/**
	 * @return the autoscale
	 */
	public boolean isAutoscale() {
		if(changeRangeComposite != null) {
			return changeRangeComposite.isAutoscale();
		}
		return axis.isAutoScale();
	}


	/**
	 * @return the autoscaleThreshold
	 */
	public double getAutoscaleThreshold() {
		if(changeRangeComposite != null) {
			return changeRangeComposite.getAutoscaleThreshold();
		}
		return axis.getAutoScaleThreshold();
	}

}
