/* Stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves:
 * the scale's range, log/date modes, label side and value formatting. */
package org.csstudio.swt.xygraph.linearscale;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.draw2d.Figure;

public abstract class AbstractScale extends Figure {
	public enum LabelSide {
		Primary, Secondary
	}

	/** Current range bounds, as given to setRange (lower may exceed upper). */
	protected double min = 0;
	protected double max = 100;
	protected boolean logScaleEnabled;
	/** Ticks need recomputing (range, size or format changed). */
	protected boolean dirty = true;

	/** Immutable snapshot of min/max, safe to read from worker threads. */
	private volatile Range range = new Range(min, max);
	private boolean dateEnabled;
	private LabelSide tickLabelSide = LabelSide.Primary;
	private String formatPattern;
	/** Auto format (the default) picks the pattern from the tick step; an explicit setFormatPattern turns it off. */
	private boolean autoFormat = true;
	/** Pattern chosen by the tick labels while auto format is on (null: not chosen yet). */
	String autoFormatPattern;

	protected AbstractScale() {
	}

	public Range getRange() {
		return range;
	}

	public void setRange(double lower, double upper) {
		min = lower;
		max = upper;
		range = new Range(lower, upper);
		changed();
	}

	public void setRange(Range range) {
		setRange(range.getLower(), range.getUpper());
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isLogScaleEnabled() {
		return logScaleEnabled;
	}

	/** Turning log scale on with a non-positive bound moves the range to positive values. */
	public void setLogScale(boolean enabled) {
		logScaleEnabled = enabled;
		autoFormatPattern = null;
		if (enabled && (min <= 0 || max <= 0)) {
			double upper = Math.max(min, max) > 0 ? Math.max(min, max) : 100;
			setRange(upper / 1000, upper);
		}
		changed();
	}

	/** Values are epoch milliseconds, shown as dates. */
	public boolean isDateEnabled() {
		return dateEnabled;
	}

	public void setDateEnabled(boolean dateEnabled) {
		this.dateEnabled = dateEnabled;
		autoFormatPattern = null;
		changed();
	}

	public LabelSide getTickLablesSide() {
		return tickLabelSide;
	}

	public void setTickLableSide(LabelSide side) {
		tickLabelSide = side;
		changed();
	}

	public boolean isAutoFormat() {
		return autoFormat;
	}

	public void setAutoFormat(boolean autoFormat) {
		if (!autoFormat && formatPattern == null)
			formatPattern = getFormatPattern();
		this.autoFormat = autoFormat;
		changed();
	}

	/** The pattern in use: the chosen one under auto format, else the one set. */
	public String getFormatPattern() {
		if (autoFormat || formatPattern == null)
			return autoFormatPattern != null ? autoFormatPattern : dateEnabled ? "HH:mm:ss" : "0.##";
		return formatPattern;
	}

	/** Stores the pattern and turns auto format off; never throws, a bad pattern only fails in format(). */
	public void setFormatPattern(String pattern) {
		formatPattern = pattern;
		autoFormat = false;
		changed();
	}

	/**
	 * Formats a value (a Number, or a Date) with the pattern in use, as a date when date-enabled.
	 * Throws IllegalArgumentException when the pattern is invalid.
	 */
	public String format(Object value) {
		Format format = createFormat(getFormatPattern());
		if (isDateEnabled() && value instanceof Number n)
			value = new Date(n.longValue());
		return format.format(value);
	}

	Format createFormat(String pattern) {
		return isDateEnabled() ? new SimpleDateFormat(pattern) : new DecimalFormat(pattern);
	}

	/** Marks the ticks for recomputation and schedules layout and painting. */
	void changed() {
		dirty = true;
		revalidate();
		repaint();
	}
}
