/*
 * Replaces the stock tick label and tick mark children of an xygraph Axis with extension figures,
 * and lays them out beside an area trimmed by diffrence. getPreferredSize measures labels with a
 * throwaway label figure to size the axis across its direction. layout places labels and marks by
 * orientation and label side. updateTick caches the pixel length that getValuePosition and
 * getPositionValue use to convert between data values and pixels. The dirty flag links these
 * steps: mapping and layout refresh length and the labels only while the axis is dirty.
 */
package com.jalsazo.graph.clientspecific.extn;

import com.jalsazo.graph.model.TextTableValueContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.linearscale.AbstractScale;
import org.csstudio.swt.xygraph.linearscale.LinearScale;
import org.csstudio.swt.xygraph.linearscale.LinearScaleTickLabels;
import org.csstudio.swt.xygraph.linearscale.LinearScaleTickMarks;
import org.csstudio.swt.xygraph.util.XYGraphMediaFactory;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class AxisExtnClient1 extends Axis {

	/**
	 * Pixel gap between the tick marks and the tick labels, used both in the preferred size and in
	 * layout.
	 */
	private static final int SPACE_BTW_MARK_LABEL = 3;
	/**
	 * Extra pixels added after the title height in getPreferredSize; at zero it adds nothing.
	 */
	private static final int GAP = 0;
	/**
	 * Label values taken from the measuring figure in the last getPreferredSize call; null until
	 * that call.
	 */
	private ArrayList<Double> tickLabelValues;
	private LinearScaleTickLabelsExtn tickLabels;
	private LinearScaleTickMarks tickMarks;
	/**
	 * Axis length in pixels along its direction, refreshed by updateTick from the client area; the
	 * value mapping methods read it, so it stays 10 until the first tick update.
	 */
	private int length = 10;
	private int index = 0;
	/**
	 * Pixels trimmed in layout: a vertical axis moves its top down by this and loses 2*diffrence+2
	 * in height, while a horizontal one loses diffrence+1 in width.
	 */
	private int diffrence = 4;

	public AxisExtnClient1(String title, boolean yAxis) {
		super(title, yAxis);
		updateScaleLablesAndMarks();
		// Display.getCurrent() returns null off the SWT UI thread, so both constructors must run
		// on that thread.
		Font sysFont = Display.getCurrent().getSystemFont(); 
		setTitleFont(XYGraphMediaFactory.getInstance().getFont(
				new FontData(sysFont.getFontData()[0].getName(), 1,0)));// Bold = 1 Italic - 2
	}

	public AxisExtnClient1(String title, boolean yAxis, int index) {
		super(title, yAxis);
		this.index = index;
		Font sysFont = Display.getCurrent().getSystemFont(); 
		setTitleFont(XYGraphMediaFactory.getInstance().getFont(
				new FontData(sysFont.getFontData()[0].getName(), 1,0)));// Bold = 1 Italic - 2
		updateScaleLablesAndMarks();
	}

	private void updateScaleLablesAndMarks() {
		// The originals are fetched through super because the overrides below return the fields,
		// which are still null at this point.
		LinearScaleTickLabels scaleTickLabels = super.getScaleTickLabels();
		LinearScaleTickMarks scaleTickMarks = super.getScaleTickMarks();
		remove(scaleTickLabels);
		remove(scaleTickMarks);
		tickLabels = new LinearScaleTickLabelsExtn(this);
		tickMarks = new LinearScaleTickMarksExtn(this);
		// After this swap, painting, layout and the overridden getters all use the extension
		// figures.
		this.add(tickLabels);
		this.add(tickMarks);
	}

	// 6 is the major tick mark length used throughout the layout
	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		final Dimension d = new Dimension(wHint, hHint);
		// This measuring figure is never added as a child, so sizing does not disturb the
		// installed labels.
		final LinearScaleTickLabelsExtn fakeTickLabels = new LinearScaleTickLabelsExtn(this);
		if (isHorizontal()) {
			// Horizontal margin is 15 (see getMargin), so a width hint of 330 leaves 300 pixels
			// for the labels.
			fakeTickLabels.update(wHint - 2 * getMargin());
			// With a tallest label of 12 the height is 12 + 3 + 6 = 21; a title 15 pixels high
			// then brings it to 36.
			d.height = fakeTickLabels.getTickLabelMaxHeight()
					+ SPACE_BTW_MARK_LABEL + 6;
		} else {
			fakeTickLabels.update(hHint - 2 * getMargin());
			d.width = fakeTickLabels.getTickLabelMaxLength()
					+ SPACE_BTW_MARK_LABEL + 6;
		}
		tickLabelValues = fakeTickLabels.getTickLabelValues();

		if (isHorizontal()) {
			// The title's text height is added in both orientations: to the height for a
			// horizontal axis and to the width for a vertical one.
			d.height += FigureUtilities.getTextExtents(getTitle(), getTitleFont()).height
					+ GAP;
		} else {
			d.width += FigureUtilities.getTextExtents(getTitle(), getTitleFont()).height
					+ GAP;
		}
		this.getClientArea().width = d.width;
		return d;
	}

	public void refreshScale() {
		// layout does nothing useful on a hidden axis, so the axis is shown briefly and marked
		// dirty to force a full recompute, then its old visibility is restored.
		boolean status = isVisible();
		setVisible(true);
		setDirty(true);
		this.layout();
		setVisible(status);
	}

	/**
	 * Called when need to update axis
	 */
	@Override
	protected void layout() {
		if (super.isVisible()) {
			if (!isHorizontal()) {
				// The trim runs before updateTick, so a dirty axis takes its length from the
				// trimmed area.
				updateClientAreaForXAxis();
			} else {
				updateClientAreaForYAxis();
			}
			updateTick();
			final Rectangle area = getClientArea();
			// Horizontal primary side: the marks cover the whole area, and the labels start below
			// the 6 pixel marks plus the 3 pixel gap.
			if (isHorizontal()
					&& getTickLablesSide() == AbstractScale.LabelSide.Primary) {
				tickLabels.setBounds(new Rectangle(area.x, area.y
						+ 6 + SPACE_BTW_MARK_LABEL,
						area.width, area.height - 6));
				tickMarks.setBounds(area);
			} else if (isHorizontal()
					&& getTickLablesSide() == AbstractScale.LabelSide.Secondary) {
				// Horizontal secondary side: the marks take the bottom 6 pixel strip, and the
				// labels sit just above them at the height of the tallest label.
				tickLabels
						.setBounds(new Rectangle(
								area.x,
								area.y
										+ area.height
										- 6
										- tickLabels.getTickLabelMaxHeight()
										- SPACE_BTW_MARK_LABEL, area.width,
								tickLabels.getTickLabelMaxHeight()));
				tickMarks.setBounds(new Rectangle(area.x, area.y + area.height
						- 6, area.width, 6));
			} else if (getTickLablesSide() == AbstractScale.LabelSide.Primary) {
				// Vertical primary side: with x 0, width 50 and longest label 30, the labels start
				// at 50 - 6 - 30 - 3 = 11 and the marks at 44, 6 pixels wide.
				tickLabels.setBounds(new Rectangle(area.x + area.width
						- 6
						- tickLabels.getTickLabelMaxLength()
						- SPACE_BTW_MARK_LABEL, area.y,
						tickLabels.getTickLabelMaxLength(), area.height));
				tickMarks.setBounds(new Rectangle(area.x + area.width
						- 6, area.y, 6, area.height));
			} else {
				// Vertical secondary side: the marks take the leftmost 6 pixels, and the labels
				// start 9 pixels in.
				tickLabels.setBounds(new Rectangle(area.x
						+ 6 + SPACE_BTW_MARK_LABEL,
						area.y, tickLabels.getTickLabelMaxLength(),
						area.height));
				tickMarks.setBounds(new Rectangle(area.x, area.y, 6, area.height));
			}
		}else{
			// When hidden, only a horizontal axis changes, because updateClientAreaForYAxis checks
			// isHorizontal.
			updateClientAreaForYAxis();
		}
	}

	private void updateClientAreaForYAxis() {
		if (isHorizontal()) {
			Rectangle area = getBounds();
			area.width = area.width-(diffrence+1);
			setBounds(area);
		}
	}

	@Override
	public void updateTick() {
		if (isDirty()) {
			// setDirty(false) runs even when length is no more than twice the margin, so the
			// labels then stay as they were until the axis is dirtied again.
			length = isHorizontal() ? getClientArea().width : getClientArea().height;
			if (length > 2 * getMargin())
				tickLabels.update(length - 2 * getMargin());
			setDirty(false);
		}
	}

	/**
	 * @param value
	 * @param relative
	 * @return pixel from bottom/left of the axis;
	 */
	@Override
	public int getValuePosition(double value, boolean relative) {
		if (dirty) {
			updateTick();
		}

		int pixelsToStart = 0;
		if (logScaleEnabled) {
			// On a log scale, zero or negative values are clamped to min, because log10 is
			// undefined for them.
			if (value <= 0.0)
				value = min;
			pixelsToStart = (int) (((Math.log10(value) - Math.log10(min)) / (Math
					.log10(max) - Math.log10(min))) * (length - 2 * getMargin()))
					+ getMargin();
		} else {
			// Linear case: with min 0, max 100, length 230 and margin 15, value 50 gives 0.5 * 200
			// + 15 = 115, cut to an int.
			pixelsToStart = (int) (((value - min) / (max - min)) * (length - 2 * getMargin()))
					+ getMargin();
		}

		// A vertical axis counts from length - pixelsToStart because pixel y grows downward;
		// absolute results add the bounds origin, e.g. 115 + bounds.x 40 = 155.
		if (relative)
			return (getOrientation() == LinearScale.Orientation.HORIZONTAL ? pixelsToStart
					: length - pixelsToStart);
		else
			return (getOrientation() == LinearScale.Orientation.HORIZONTAL ? pixelsToStart
					+ bounds.x
					: length - pixelsToStart + bounds.y);

	}

	@Override
	public double getPositionValue(int position, boolean relative) {
		// updateTick returns at once unless the axis is dirty.
		updateTick();
		double minimum = getRange().getLower();
		double maximum = getRange().getUpper();

		int pixelsToStart;

		// This is the inverse of getValuePosition: absolute position 155 with bounds.x 40 gives
		// 115, then (115 - 15) * 100 / 200 + 0 = 50.
		if (relative) {
			if (isHorizontal())
				pixelsToStart = position;
			else
				pixelsToStart = length - position;
		} else {
			if (isHorizontal())
				pixelsToStart = position - bounds.x;
			else
				pixelsToStart = length + bounds.y - position;
		}

		double value;

		if (this.isLogScaleEnabled()) {
			value = Math.pow(
					10,
					(pixelsToStart - this.getMargin())
							* (Math.log10(maximum) - Math.log10(minimum))
							/ ((length - 2 * this.getMargin()))
							+ Math.log10(minimum));
		} else {
			value = (pixelsToStart - this.getMargin()) * (maximum - minimum)
					/ (length - 2 * this.getMargin()) + minimum;
		}
		return value;
	}

	public ArrayList<Double> getTickLabelValues() {
		return tickLabelValues;
	}

	@Override
	public LinearScaleTickLabels getScaleTickLabels() {
		return tickLabels;
	}

	@Override
	public LinearScaleTickMarks getScaleTickMarks() {
		return tickMarks;
	}

	public int getIndex() {
		return this.index;
	}

	public void setTextTableValues(final List<TextTableValueContainer> textTableValues) {
		if(textTableValues != null)
		{
			// Sorts the caller's list in place, which requires TextTableValueContainer to be
			// Comparable.
			Collections.sort(textTableValues);
			if(tickLabels.getTickLabelValues() != null){
				tickLabels.getTickLabelValues().clear();
			}
			// The labels own the entries from here on, and the range is read back from their
			// minimum and maximum.
			tickLabels.setTextTableValues(textTableValues);
			if(textTableValues != null)
			{
				double maxValue = tickLabels.getMaximumValue();
				double minValue = tickLabels.getMinimumValue();
				// Equal bounds are widened by 1 on each side so the range is never empty: min and
				// max both 5 give 4 to 6.
				if(maxValue <= minValue){
					maxValue += 1;
					minValue -= 1;
				}
				setRange(minValue,maxValue);
			}
		}
	}

	@Override
	public int getMargin () {
		// A fixed 15 pixel margin on horizontal axes feeds the label sizing and both value
		// mappings; vertical axes keep the superclass margin.
		if (isHorizontal()) {
			return 15;
		}
		return super.getMargin();
	}
	
	public void setIndex(int axisIndex) {
		this.index = axisIndex;		
	}
	
	@Override
	protected void paintClientArea(Graphics graphics) {
		// A hidden axis paints nothing, not even the superclass background.
		if (!isVisible())
			return;
		super.paintClientArea(graphics);
	}

	public void updateClientAreaForXAxis() {
		// Only vertical axes change: with diffrence 4, y moves down 4 and the height drops by 10,
		// and the result becomes the new bounds.
		if (!isHorizontal()) {
			Rectangle area = getClientArea();
			area.y = area.y+diffrence;
			area.height = area.height - ((diffrence * 2)+2);
			setBounds(area);
		}
	}

	public int getDiffrence() {
		return diffrence;
	}

	public void setFormatPattern(int decimals){
		// Hands the decimal count to the installed label figure.
		tickLabels.setFormattPatternForYAxis(decimals);
	}

	public void setDiffrence(int diffrence) {
		// The new value takes effect on the next layout.
		this.diffrence = diffrence;
	}
}
