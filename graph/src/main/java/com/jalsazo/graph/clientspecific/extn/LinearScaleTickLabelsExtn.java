/*
 * Replaces the library's tick computation. update builds the values, pixel positions, texts and
 * text sizes and stores them in its own fields. The overridden getters hand those fields to the
 * scale and the grid, and paintClientArea draws from them. The table and the decimals are read
 * through getShownLabels, so settings made on the labels the scale shows also reach the instance
 * the axis measures with.
 */
package com.jalsazo.graph.clientspecific.extn;

import com.jalsazo.graph.model.TextTableValueContainer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.csstudio.swt.xygraph.linearscale.AbstractScale;
import org.csstudio.swt.xygraph.linearscale.LinearScale;
import org.csstudio.swt.xygraph.linearscale.LinearScaleTickLabels;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Font;

/**
 * Tick labels of the client-specific axis. Without a text table the ticks are the library's
 * numbers, formatted with a fixed number of decimals once setFormattPatternForYAxis was called.
 * With a value to text table there is one tick per table value inside the range, labelled with
 * its text. Positions are in pixels from the scale's start (the top of a vertical scale), like
 * the library's.
 */
public class LinearScaleTickLabelsExtn extends LinearScaleTickLabels {

	private final LinearScale scale;
	private List<TextTableValueContainer> textTableValues;
	/** Fixed decimals for numbers; null keeps the scale's own format. */
	private DecimalFormat yAxisFormat;

	/**
	 * Replaced as whole lists at the end of update and never modified in place.
	 */
	private ArrayList<Double> tickLabelValues = new ArrayList<Double>();
	private ArrayList<Integer> tickLabelPositions = new ArrayList<Integer>();
	private ArrayList<String> tickLabelTexts = new ArrayList<String>();
	private ArrayList<Dimension> tickLabelSizes = new ArrayList<Dimension>();
	private int gridStepInPixel;
	private int tickLabelMaxLength;
	private int tickLabelMaxHeight;
	private int plotStartWidth;
	private int plotEndWidth;

	public LinearScaleTickLabelsExtn(LinearScale scale) {
		super(scale);
		this.scale = scale;
	}

	/**
	 * Recomputes the ticks for a scale of length pixels (margins excluded). The plot then spans
	 * from the margin to the margin plus length.
	 */
	@Override
	public void update(int length) {
		// Runs first, so the superclass values read in the no-table branch are current.
		super.update(length);
		int margin = scale.getMargin();
		plotStartWidth = margin;
		plotEndWidth = margin + length;

		ArrayList<Double> values = new ArrayList<Double>();
		ArrayList<Integer> positions = new ArrayList<Integer>();
		ArrayList<String> texts = new ArrayList<String>();
		// Read from the shown labels, not from this instance; the field of the same name is
		// shadowed here.
		List<TextTableValueContainer> textTableValues = getShownLabels().textTableValues;
		if (textTableValues != null && !textTableValues.isEmpty()) {
			Range range = scale.getRange();
			// Ordered bounds, so a reversed range still keeps the table values that lie between
			// its ends.
			double lo = Math.min(range.getLower(), range.getUpper());
			double hi = Math.max(range.getLower(), range.getUpper());
			for (TextTableValueContainer entry : textTableValues) {
				// Example: a range of 0 to 10 with table values -1, 0, 5 and 12 keeps 0 and 5, in
				// the table's order.
				if (entry.getValue() >= lo && entry.getValue() <= hi) {
					values.add(entry.getValue());
					positions.add(getPosition(entry.getValue(), length, margin));
					texts.add(entry.getText());
				}
			}
			// With one visible table value or none, the step is the whole length.
			gridStepInPixel = positions.size() > 1 ? Math.abs(positions.get(1) - positions.get(0)) : length;
		} else {
			// The library's nice values and positions, only the texts are made here.
			values.addAll(super.getTickLabelValues());
			positions.addAll(super.getTickLabelPositions());
			for (double value : values) {
				texts.add(formatValue(value));
			}
			gridStepInPixel = super.getGridStepInPixel();
		}

		Font font = scale.getFont();
		ArrayList<Dimension> sizes = new ArrayList<Dimension>();
		int maxLength = 0;
		// Starts from the height of one digit, so an empty tick list still reserves a line of
		// text.
		int maxHeight = FigureUtilities.getTextExtents("0", font).height;
		for (String text : texts) {
			Dimension size = FigureUtilities.getTextExtents(text, font);
			sizes.add(size);
			maxLength = Math.max(maxLength, size.width);
			maxHeight = Math.max(maxHeight, size.height);
		}
		tickLabelValues = values;
		tickLabelPositions = positions;
		tickLabelTexts = texts;
		tickLabelSizes = sizes;
		tickLabelMaxLength = maxLength;
		tickLabelMaxHeight = maxHeight;
	}

	/**
	 * The labels the scale shows. A throwaway instance that the axis creates only to measure its
	 * preferred size takes the table and the decimals from them, so it measures the same texts.
	 */
	private LinearScaleTickLabelsExtn getShownLabels() {
		LinearScaleTickLabels shown = scale.getScaleTickLabels();
		if (shown != this && shown instanceof LinearScaleTickLabelsExtn) {
			return (LinearScaleTickLabelsExtn) shown;
		}
		return this;
	}

	/**
	 * Pixel of a value from the scale's start: the margin plus its share of length, counted from
	 * the bottom on vertical scales. Log scales share in log10 space.
	 */
	private int getPosition(double value, int length, int margin) {
		// Example: range 0 to 100, length 200, margin 10, value 25 give fraction 0.25 and position
		// 60 on a horizontal scale; on a vertical one 200 + 20 - 60 = 160, counted from the top.
		Range range = scale.getRange();
		double lo = range.getLower();
		double hi = range.getUpper();
		if (scale.isLogScaleEnabled()) {
			lo = Math.log10(lo);
			hi = Math.log10(hi);
			value = Math.log10(value);
		}
		// An empty range puts every value at the start instead of dividing by zero.
		double fraction = hi == lo ? 0 : (value - lo) / (hi - lo);
		double position = margin + fraction * length;
		// Vertical positions are mirrored across the full span, so larger values lie higher.
		return (int) Math.round(scale.isHorizontal() ? position : length + 2 * margin - position);
	}

	/**
	 * A number with the fixed decimals when set, else with the scale's pattern. A bad pattern falls
	 * back to the plain number, so painting never fails.
	 */
	private String formatValue(double value) {
		// Read from the shown labels, like the table.
		DecimalFormat yAxisFormat = getShownLabels().yAxisFormat;
		if (yAxisFormat != null) {
			return yAxisFormat.format(value);
		}
		try {
			return scale.format(value);
		} catch (IllegalArgumentException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Sets the table whose texts label the axis, sorted by value; null labels it with numbers
	 * again. Takes effect at the next update.
	 */
	public void setTextTableValues(List<TextTableValueContainer> textTableValues) {
		this.textTableValues = textTableValues;
	}

	/**
	 * @return the largest table value; the upper end of the range without a table.
	 */
	public double getMaximumValue() {
		// Reads this instance's own table, not the shown labels' one as update does.
		if (textTableValues == null || textTableValues.isEmpty()) {
			return scale.getRange().getUpper();
		}
		// Seeded with the first entry, so a list of negative values still gives the right maximum.
		double max = textTableValues.get(0).getValue();
		for (TextTableValueContainer entry : textTableValues) {
			max = Math.max(max, entry.getValue());
		}
		return max;
	}

	/**
	 * @return the smallest table value; the lower end of the range without a table.
	 */
	public double getMinimumValue() {
		if (textTableValues == null || textTableValues.isEmpty()) {
			return scale.getRange().getLower();
		}
		double min = textTableValues.get(0).getValue();
		for (TextTableValueContainer entry : textTableValues) {
			min = Math.min(min, entry.getValue());
		}
		return min;
	}

	/**
	 * Numbers are shown with this many decimals, e.g. 2 gives 12.50. The scale relays out so the
	 * labels are formatted again.
	 */
	public void setFormattPatternForYAxis(int decimals) {
		StringBuilder formatPattern = new StringBuilder("0");
		// Zero or negative decimals give the pattern 0, an integer; 3 gives 0.000.
		if (decimals > 0) {
			formatPattern.append('.');
			for (int i = 0; i < decimals; i++) {
				formatPattern.append('0');
			}
		}
		yAxisFormat = new DecimalFormat(formatPattern.toString());
		scale.setDirty(true);
		scale.revalidate();
	}

	/**
	 * @return the pixel where the plot starts along the scale, in tick position coordinates.
	 */
	public int getPlotStartWidth() {
		return plotStartWidth;
	}

	/**
	 * @return the pixel where the plot ends along the scale, in tick position coordinates.
	 */
	public int getPlotEndWidth() {
		return plotEndWidth;
	}

	@Override
	public ArrayList<Double> getTickLabelValues() {
		return tickLabelValues;
	}

	@Override
	public ArrayList<Integer> getTickLabelPositions() {
		return tickLabelPositions;
	}

	@Override
	public int getGridStepInPixel() {
		return gridStepInPixel;
	}

	@Override
	public int getTickLabelMaxLength() {
		return tickLabelMaxLength;
	}

	@Override
	public int getTickLabelMaxHeight() {
		return tickLabelMaxHeight;
	}

	/**
	 * Each text centred on its tick and kept inside the figure. A text that would overlap the last
	 * one drawn is skipped. Primary side: below a horizontal scale, left of a vertical one.
	 */
	@Override
	protected void paintClientArea(Graphics graphics) {
		boolean primary = scale.getTickLablesSide() == AbstractScale.LabelSide.Primary;
		// lastEnd > lastStart means a label has been drawn; both start at 0, so the first label is
		// always drawn.
		int lastStart = 0;
		int lastEnd = 0;
		for (int i = 0; i < tickLabelTexts.size(); i++) {
			Dimension size = tickLabelSizes.get(i);
			int position = tickLabelPositions.get(i);
			int start;
			int extent;
			if (scale.isHorizontal()) {
				extent = size.width;
				// Clamped to the bounds: centred on bounds.x + position, but no further left than
				// bounds.x and no further right than bounds.right() minus the width.
				start = Math.max(bounds.x, Math.min(bounds.x + position - extent / 2, bounds.right() - extent));
			} else {
				extent = size.height;
				start = Math.max(bounds.y, Math.min(bounds.y + position - extent / 2, bounds.bottom() - extent));
			}
			// Needs a 2 px gap: with the last text at 10 to 40, one starting at 41 is skipped and
			// one at 42 is drawn.
			if (lastEnd > lastStart && start < lastEnd + 2 && start + extent + 2 > lastStart)
				continue;
			// A skipped text leaves the previous extent in place, so the next text is tested
			// against the last one drawn.
			lastStart = start;
			lastEnd = start + extent;
			if (scale.isHorizontal())
				graphics.drawText(tickLabelTexts.get(i), start, primary ? bounds.y : bounds.bottom() - size.height);
			else
				graphics.drawText(tickLabelTexts.get(i), primary ? bounds.right() - size.width : bounds.x, start);
		}
	}
}
