/* Stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves:
 * a linear/log scale with tick labels and marks, mapping values to pixels and back. */
package org.csstudio.swt.xygraph.linearscale;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class LinearScale extends AbstractScale {
	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	static final int TICK_LENGTH = 6;
	static final int MINOR_TICK_LENGTH = 3;
	static final int SPACE_BTW_MARK_LABEL = 2;

	private Orientation orientation = Orientation.HORIZONTAL;
	private final LinearScaleTickLabels tickLabels;
	private final LinearScaleTickMarks tickMarks;
	/** Pixels left free at each end (negative: to be measured), and the font it was measured with. */
	private int margin = -1;
	private Font marginFont;
	int majorTickMarkStepHint = 30;
	int minorTickMarkStepHint = 4;
	boolean minorTicksVisible = true;
	boolean scaleLineVisible = true;

	protected LinearScale() {
		tickLabels = new LinearScaleTickLabels(this);
		tickMarks = new LinearScaleTickMarks(this);
		add(tickLabels);
		add(tickMarks);
	}

	public Orientation getOrientation() {
		return orientation;
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
		margin = -1;
		changed();
	}

	public boolean isHorizontal() {
		return orientation == Orientation.HORIZONTAL;
	}

	public LinearScaleTickLabels getScaleTickLabels() {
		return tickLabels;
	}

	public LinearScaleTickMarks getScaleTickMarks() {
		return tickMarks;
	}

	/**
	 * Half a label, so end labels fit: half the text height on vertical scales, half a five-digit width on
	 * horizontal ones. It depends on the font only (not on range or size), so a layout can read it first.
	 */
	public int getMargin() {
		Font font = getScaleFont();
		if (margin < 0 || font != marginFont) {
			Dimension size = FigureUtilities.getTextExtents(isHorizontal() ? "00000" : "0", font);
			margin = (isHorizontal() ? size.width : size.height) / 2 + 1;
			marginFont = font;
		}
		return margin;
	}

	/** The font the scale measures its text with; a scale outside a graph has none of its own, so the system's. */
	Font getScaleFont() {
		return getFont() != null ? getFont() : Display.getDefault().getSystemFont();
	}

	/** Pixel length of the scale: its width when horizontal, its height when vertical. */
	public int getLength() {
		return isHorizontal() ? bounds.width : bounds.height;
	}

	public void setMajorTickMarkStepHint(int pixels) {
		majorTickMarkStepHint = Math.max(1, pixels);
		changed();
	}

	public void setMinorTickMarkStepHint(int pixels) {
		minorTickMarkStepHint = Math.max(1, pixels);
		repaint();
	}

	public void setMinorTicksVisible(boolean visible) {
		minorTicksVisible = visible;
		repaint();
	}

	public void setScaleLineVisible(boolean visible) {
		scaleLineVisible = visible;
		repaint();
	}

	/** Share of the scale (0 at min, 1 at max) where the value lies; in log10 space for log scales. */
	double fraction(double value) {
		double lo = min, hi = max;
		if (logScaleEnabled) {
			lo = Math.log10(lo);
			hi = Math.log10(hi);
			value = value > 0 ? Math.log10(value) : lo; // log10 is undefined there: map to min
		}
		double f = (value - lo) / (hi - lo);
		return Double.isFinite(f) ? f : 0;
	}

	/** Value to pixel, with getMargin() free at each end; vertical scales grow upwards. */
	public int getValuePosition(double value, boolean relative) {
		int length = getLength(), m = getMargin();
		double p = m + fraction(value) * (length - 2 * m);
		if (!isHorizontal())
			p = length - p;
		if (!relative)
			p += isHorizontal() ? bounds.x : bounds.y;
		return (int) Math.round(Math.max(-1e7, Math.min(1e7, p)));
	}

	/** Exact inverse of getValuePosition. */
	public double getPositionValue(int position, boolean relative) {
		int length = getLength(), m = getMargin();
		double p = relative ? position : position - (isHorizontal() ? bounds.x : bounds.y);
		if (!isHorizontal())
			p = length - p;
		double f = length - 2 * m > 0 ? (p - m) / (length - 2 * m) : 0;
		if (logScaleEnabled)
			return Math.pow(10, Math.log10(min) + f * (Math.log10(max) - Math.log10(min)));
		return min + f * (max - min);
	}

	/** Recomputes the ticks for the current length when dirty. */
	public void updateTick() {
		if (dirty) {
			int length = getLength();
			if (length > 2 * getMargin())
				getScaleTickLabels().update(length - 2 * getMargin());
			dirty = false;
		}
	}

	/** Children (ticks, labels, and an axis' legends) are placed relative to the scale's own top left corner. */
	@Override
	protected boolean useLocalCoordinates() {
		return true;
	}

	/** Places the marks next to the plot side and the labels beside them; the rest is left for a title. */
	@Override
	protected void layout() {
		dirty = true;
		updateTick();
		LinearScaleTickLabels labels = getScaleTickLabels();
		LinearScaleTickMarks marks = getScaleTickMarks();
		Rectangle b = getClientArea();
		boolean primary = getTickLablesSide() == LabelSide.Primary;
		int gap = TICK_LENGTH + SPACE_BTW_MARK_LABEL;
		if (isHorizontal()) {
			int h = labels.getTickLabelMaxHeight();
			marks.setBounds(new Rectangle(b.x, primary ? b.y : b.bottom() - TICK_LENGTH, b.width, TICK_LENGTH));
			labels.setBounds(new Rectangle(b.x, primary ? b.y + gap : b.bottom() - gap - h, b.width, h));
		} else {
			int w = labels.getTickLabelMaxLength();
			marks.setBounds(new Rectangle(primary ? b.right() - TICK_LENGTH : b.x, b.y, TICK_LENGTH, b.height));
			labels.setBounds(new Rectangle(primary ? b.right() - gap - w : b.x + gap, b.y, w, b.height));
		}
	}

	/** Ticks and labels only; the size along the scale is the hint. */
	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		if (prefSize != null)
			return prefSize;
		// measured with a throwaway label figure, so the labels on screen keep their state
		LinearScaleTickLabels measure = new LinearScaleTickLabels(this);
		int length = isHorizontal() ? wHint : hHint;
		measure.update(Math.max(1, (length > 0 ? length : 200) - 2 * getMargin()));
		int gap = TICK_LENGTH + SPACE_BTW_MARK_LABEL;
		return isHorizontal() ? new Dimension(Math.max(wHint, 0), gap + measure.getTickLabelMaxHeight())
				: new Dimension(gap + measure.getTickLabelMaxLength(), Math.max(hHint, 0));
	}
}
