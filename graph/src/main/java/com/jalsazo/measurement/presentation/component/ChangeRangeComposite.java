/*
 * Builds the widgets and mirrors their values in fields. The constructor fills the widgets from an
 * axis under the updating guard, then attaches listeners that copy valid user input into minimum,
 * maximum and autoscaleThreshold. Callers read back the fields, and isAutoscaleDurty tells them
 * whether the flag or range was touched. updateEnablement switches which controls are editable
 * each time the check box changes.
 */
package com.jalsazo.measurement.presentation.component;

import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Range controls of an axis: the autoscale check box with its threshold, and the minimum and
 * maximum fields. It starts from the axis's settings and never writes to the axis; the caller
 * reads the values back and applies them. The threshold can be edited while autoscale is on, the
 * minimum and maximum while it is off.
 */
public class ChangeRangeComposite extends Composite {

	private static final String AUTOSCALE_TEXT = "Auto scale";
	private static final String THRESHOLD_TEXT = "Auto scale threshold:";
	private static final String MINIMUM_TEXT = "Minimum:";
	private static final String MAXIMUM_TEXT = "Maximum:";

	// The threshold is a fraction of the range between 0 and 1, shown with four decimals.
	private static final int THRESHOLD_DIGITS = 4;
	/**
	 * Spinner integer = threshold × 10000; for example, 0.05 is selection 500, shown as 0.0500
	 * with four digits.
	 */
	private static final int THRESHOLD_SCALE = 10000;

	private Button autoscaleButton;
	private Spinner thresholdSpinner;
	private Text minimumText;
	private Text maximumText;

	// The values are kept here and not re-read from the widgets, so a value that was only
	// shown is returned exactly. Text that is no number leaves the last valid value.
	private double minimum;
	private double maximum;
	private double autoscaleThreshold;

	// set when the autoscale flag or the range changed after construction
	private boolean autoscaleDurty;

	// true while the widgets are filled from code, so their modify events are ignored
	private boolean updating;

	/**
	 * @param parent
	 * @param style
	 * @param axis
	 *            the axis whose autoscale, threshold and range are shown first
	 */
	public ChangeRangeComposite(Composite parent, int style, Axis axis) {
		super(parent, style);
		setLayout(new GridLayout(2, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		autoscaleButton = new Button(this, SWT.CHECK);
		autoscaleButton.setText(AUTOSCALE_TEXT);
		autoscaleButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));

		createLabel(THRESHOLD_TEXT);
		thresholdSpinner = new Spinner(this, SWT.BORDER);
		thresholdSpinner.setDigits(THRESHOLD_DIGITS);
		// setValues takes selection 0, minimum 0, maximum 10000, 4 digits, increment 100 and page
		// 1000, which gives steps of 0.01 and pages of 0.1 across 0..1.
		thresholdSpinner.setValues(0, 0, THRESHOLD_SCALE, THRESHOLD_DIGITS, THRESHOLD_SCALE / 100,
				THRESHOLD_SCALE / 10);
		thresholdSpinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		createLabel(MINIMUM_TEXT);
		minimumText = createText();

		createLabel(MAXIMUM_TEXT);
		maximumText = createText();

		// These run before any listener is attached, so the initial values never mark the
		// composite dirty.
		setAutoscaleThreshold(axis.getAutoScaleThreshold());
		showRange(axis.getRange());
		showAutoscale(axis.isAutoScale());

		autoscaleButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
				// Any toggle marks dirty, even one that returns the box to its original state.
				autoscaleDurty = true;
			}
		});
		thresholdSpinner.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (!updating) {
					// Threshold edits never set autoscaleDurty. For example, selection 250 gives
					// 0.025.
					autoscaleThreshold = (double) thresholdSpinner.getSelection() / THRESHOLD_SCALE;
				}
			}
		});
		minimumText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The value is parsed before the guard is checked and dropped while updating. Text
				// such as 1e that is no number keeps the previous minimum.
				Double value = parse(minimumText);
				if (!updating && value != null) {
					minimum = value;
					autoscaleDurty = true;
				}
			}
		});
		maximumText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				Double value = parse(maximumText);
				if (!updating && value != null) {
					maximum = value;
					autoscaleDurty = true;
				}
			}
		});
	}

	private void createLabel(String text) {
		Label label = new Label(this, SWT.NONE);
		label.setText(text);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
	}

	private Text createText() {
		Text text = new Text(this, SWT.SINGLE | SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}

	// null when the text is no number
	private static Double parse(Text text) {
		try {
			// trim lets surrounding blanks through, and Double.valueOf also accepts forms such as
			// 1e3, NaN and Infinity.
			return Double.valueOf(text.getText().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void showRange(Range range) {
		// The fields are assigned first and the guard wraps setText, so the modify events that
		// setText raises cannot overwrite them.
		minimum = range.getLower();
		maximum = range.getUpper();
		updating = true;
		minimumText.setText(String.valueOf(minimum));
		maximumText.setText(String.valueOf(maximum));
		updating = false;
	}

	private void showAutoscale(boolean autoscale) {
		autoscaleButton.setSelection(autoscale);
		updateEnablement();
	}

	private void updateEnablement() {
		boolean autoscale = autoscaleButton.getSelection();
		thresholdSpinner.setEnabled(autoscale);
		// Minimum and maximum are editable only with autoscale off, and the threshold only with it
		// on.
		minimumText.setEnabled(!autoscale);
		maximumText.setEnabled(!autoscale);
	}

	public boolean isAutoscale() {
		return autoscaleButton.getSelection();
	}

	public void setAutoscale(boolean autoscale) {
		showAutoscale(autoscale);
		// Marks dirty even when the flag equals its current value.
		autoscaleDurty = true;
	}

	/**
	 * @return true once the autoscale flag or the range was changed, by the user or by
	 *         setAutoscale/setRange
	 */
	public boolean isAutoscaleDurty() {
		return autoscaleDurty;
	}

	public double getMinimum() {
		return minimum;
	}

	public double getMaximum() {
		return maximum;
	}

	/**
	 * Shows the range in the minimum and maximum fields.
	 * 
	 * @param range
	 */
	public void setRange(Range range) {
		showRange(range);
		// Marks dirty even when the range is the one already shown.
		autoscaleDurty = true;
	}

	public double getAutoscaleThreshold() {
		return autoscaleThreshold;
	}

	public void setAutoscaleThreshold(double autoscaleThreshold) {
		this.autoscaleThreshold = autoscaleThreshold;
		updating = true;
		// Rounded to the nearest step: 0.03337 becomes 334, shown as 0.0334, while the field keeps
		// 0.03337. The spinner keeps its selection within 0..10000.
		thresholdSpinner.setSelection((int) Math.round(autoscaleThreshold * THRESHOLD_SCALE));
		updating = false;
	}

}
