/* Stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves:
 * computes nice tick values (linear, log, dates), their pixel positions and texts, and paints the texts. */
package org.csstudio.swt.xygraph.linearscale;

import java.math.BigDecimal;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.csstudio.swt.xygraph.linearscale.AbstractScale.LabelSide;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Font;

public class LinearScaleTickLabels extends Figure {
	private static final int LABEL_GAP = 8;
	private static final int MAX_TICKS = 500;
	private static final long SECOND = 1000, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
	private static final long[] DATE_STEPS = { 1, 2, 5, 10, 20, 50, 100, 200, 500, SECOND, 2 * SECOND, 5 * SECOND,
			10 * SECOND, 15 * SECOND, 30 * SECOND, MINUTE, 2 * MINUTE, 5 * MINUTE, 10 * MINUTE, 15 * MINUTE,
			30 * MINUTE, HOUR, 2 * HOUR, 3 * HOUR, 6 * HOUR, 12 * HOUR, DAY, 2 * DAY, 7 * DAY };

	private final LinearScale scale;
	private ArrayList<Double> tickLabelValues = new ArrayList<>();
	private ArrayList<Integer> tickLabelPositions = new ArrayList<>();
	private ArrayList<String> tickLabelTexts = new ArrayList<>();
	private ArrayList<Dimension> tickLabelSizes = new ArrayList<>();
	private int gridStepInPixel;
	private int tickLabelMaxLength;
	private int tickLabelMaxHeight;

	public LinearScaleTickLabels(LinearScale scale) {
		this.scale = scale;
	}

	/** Recomputes the ticks for a scale of length pixels (margins excluded). */
	public void update(int length) {
		Font font = scale.getScaleFont();
		int textHeight = FigureUtilities.getTextExtents("0", font).height;
		int spacing = Math.max(scale.majorTickMarkStepHint, scale.isHorizontal() ? 0 : 2 * textHeight);
		for (int pass = 0; pass < 3; pass++) {
			compute(length, Math.max(1, length / spacing), font);
			if (!scale.isHorizontal() || tickLabelValues.size() < 2)
				break;
			int needed = tickLabelMaxLength + LABEL_GAP; // labels must not overlap: widen the spacing
			if (gridStepInPixel >= needed)
				break;
			spacing = Math.max(spacing + 1, needed);
		}
		if (tickLabelMaxHeight == 0)
			tickLabelMaxHeight = textHeight;
	}

	private void compute(int length, int count, Font font) {
		double lo = Math.min(scale.min, scale.max), hi = Math.max(scale.min, scale.max);
		ArrayList<Double> values = new ArrayList<>();
		String autoPattern;
		if (!Double.isFinite(lo) || !Double.isFinite(hi)) {
			autoPattern = scale.isDateEnabled() ? "HH:mm:ss" : "0.##";
		} else if (scale.logScaleEnabled && lo > 0 && decades(lo, hi) >= 2) {
			autoPattern = logTicks(lo, hi, count, values);
		} else if (scale.isDateEnabled()) {
			autoPattern = dateTicks(lo, hi, count, values);
		} else {
			autoPattern = linearTicks(lo, hi, count, values);
		}
		scale.autoFormatPattern = autoPattern;

		Format format;
		try {
			format = scale.createFormat(scale.getFormatPattern());
		} catch (IllegalArgumentException e) {
			format = scale.createFormat(autoPattern); // a bad pattern must not break painting
		}
		ArrayList<Integer> positions = new ArrayList<>();
		ArrayList<String> texts = new ArrayList<>();
		ArrayList<Dimension> sizes = new ArrayList<>();
		int margin = scale.getMargin(), maxLength = 0, maxHeight = 0;
		for (double v : values) {
			double p = margin + scale.fraction(v) * length;
			positions.add((int) Math.round(scale.isHorizontal() ? p : length + 2 * margin - p));
			String text = format.format(scale.isDateEnabled() ? new Date((long) v) : v);
			Dimension size = FigureUtilities.getTextExtents(text, font);
			texts.add(text);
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
		gridStepInPixel = positions.size() > 1 ? Math.abs(positions.get(1) - positions.get(0)) : length;
	}

	private static int decades(double lo, double hi) {
		return (int) (Math.floor(Math.log10(hi) + 1e-9) - Math.ceil(Math.log10(lo) - 1e-9)) + 1;
	}

	/** Powers of ten, every step-th decade. */
	private static String logTicks(double lo, double hi, int count, ArrayList<Double> values) {
		int first = (int) Math.ceil(Math.log10(lo) - 1e-9), last = (int) Math.floor(Math.log10(hi) + 1e-9);
		int step = Math.max(1, (int) Math.ceil((last - first + 1) / (double) count));
		for (int d = first; d <= last; d += step)
			values.add(Math.pow(10, d));
		return first < -3 || last > 6 ? "0E0" : first < 0 ? "0." + "0".repeat(-first) : "0";
	}

	private static String linearTicks(double lo, double hi, int count, ArrayList<Double> values) {
		if (hi == lo) {
			values.add(lo);
			return "0.##";
		}
		double step = niceStep((hi - lo) / count);
		BigDecimal exactStep = BigDecimal.valueOf(step); // i * step in decimal: 0.009, not 0.009000000000000001
		long first = (long) Math.ceil(lo / step - 1e-9);
		for (long i = first; i * step <= hi + step * 1e-9 && values.size() < MAX_TICKS; i++)
			values.add(exactStep.multiply(BigDecimal.valueOf(i)).doubleValue());
		int exponent = (int) Math.floor(Math.log10(step) + 1e-9);
		if (Math.max(Math.abs(lo), Math.abs(hi)) >= 1e7 || exponent < -5)
			return "0.##E0";
		return exponent >= 0 ? "0" : "0." + "0".repeat(-exponent);
	}

	/** 1, 2 or 5 times a power of ten, at least raw. */
	private static double niceStep(double raw) {
		double power = Math.pow(10, Math.floor(Math.log10(raw)));
		double f = raw / power;
		return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * power;
	}

	/** Steps of round time units, aligned to local time; beyond a week, nice numbers of days. */
	private static String dateTicks(double lo, double hi, int count, ArrayList<Double> values) {
		double raw = (hi - lo) / count;
		long step = 0;
		for (long s : DATE_STEPS) {
			if (s >= raw) {
				step = s;
				break;
			}
		}
		if (step == 0)
			step = (long) niceStep(raw / DAY) * DAY;
		if (hi == lo) {
			values.add(lo);
		} else {
			long offset = TimeZone.getDefault().getOffset((long) lo);
			long first = (long) Math.ceil((lo + offset) / step) * step - offset;
			for (long t = first; t <= hi && values.size() < MAX_TICKS; t += step)
				values.add((double) t);
		}
		if (step < SECOND)
			return "HH:mm:ss.SSS";
		if (step < MINUTE)
			return "HH:mm:ss";
		if (step < DAY)
			return hi - lo > DAY ? "MM-dd HH:mm" : "HH:mm";
		return "yyyy-MM-dd";
	}

	/** Pixel positions of the ticks along the scale, relative to the scale's start (top for vertical scales). */
	public ArrayList<Integer> getTickLabelPositions() {
		return tickLabelPositions;
	}

	public ArrayList<Double> getTickLabelValues() {
		return tickLabelValues;
	}

	/** Distance of neighbouring major ticks in pixels. */
	public int getGridStepInPixel() {
		return gridStepInPixel;
	}

	public int getTickLabelMaxHeight() {
		return tickLabelMaxHeight;
	}

	public int getTickLabelMaxLength() {
		return tickLabelMaxLength;
	}

	/** Each text centred on its tick, kept inside the figure; a text that would overlap the last one drawn is skipped. */
	@Override
	protected void paintClientArea(Graphics graphics) {
		boolean primary = scale.getTickLablesSide() == LabelSide.Primary;
		int lastStart = 0, lastEnd = 0; // extent of the last text drawn, along the scale
		for (int i = 0; i < tickLabelTexts.size(); i++) {
			Dimension size = tickLabelSizes.get(i);
			int position = tickLabelPositions.get(i);
			int start, extent;
			if (scale.isHorizontal()) {
				extent = size.width;
				start = clamp(bounds.x + position - extent / 2, bounds.x, bounds.right() - extent);
			} else {
				extent = size.height;
				start = clamp(bounds.y + position - extent / 2, bounds.y, bounds.bottom() - extent);
			}
			if (lastEnd > lastStart && start < lastEnd + 2 && start + extent + 2 > lastStart)
				continue;
			lastStart = start;
			lastEnd = start + extent;
			if (scale.isHorizontal())
				graphics.drawText(tickLabelTexts.get(i), start, primary ? bounds.y : bounds.bottom() - size.height);
			else
				graphics.drawText(tickLabelTexts.get(i), primary ? bounds.right() - size.width : bounds.x, start);
		}
	}

	private static int clamp(int value, int low, int high) {
		return Math.max(low, Math.min(value, high));
	}
}
