/* Stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves:
 * paints the scale line, major ticks at the tick-label positions and minor ticks between them. */
package org.csstudio.swt.xygraph.linearscale;

import java.util.ArrayList;

import org.csstudio.swt.xygraph.linearscale.AbstractScale.LabelSide;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;

public class LinearScaleTickMarks extends Figure {
	private final LinearScale scale;

	public LinearScaleTickMarks(LinearScale scale) {
		this.scale = scale;
	}

	protected LinearScale getAxis() {
		return scale;
	}

	/**
	 * Draws in coordinates local to this figure (tick positions are relative to the scale's start). The
	 * translation is left in effect, so a subclass drawing after super.paintClientArea uses the same
	 * local coordinates; Figure.paint restores the graphics state afterwards.
	 */
	@Override
	protected void paintClientArea(Graphics graphics) {
		graphics.translate(bounds.x, bounds.y);
		LinearScaleTickLabels labels = scale.getScaleTickLabels();
		ArrayList<Integer> positions = labels.getTickLabelPositions();
		ArrayList<Double> values = labels.getTickLabelValues();
		boolean primary = scale.getTickLablesSide() == LabelSide.Primary;
		boolean horizontal = scale.isHorizontal();
		// the line lies on the plot side: top of a bottom axis, right edge of a left axis
		int line = horizontal ? (primary ? 0 : bounds.height - 1) : (primary ? bounds.width - 1 : 0);
		if (scale.scaleLineVisible) {
			if (horizontal)
				graphics.drawLine(0, line, bounds.width, line);
			else
				graphics.drawLine(line, 0, line, bounds.height);
		}
		for (int position : positions)
			drawTick(graphics, horizontal, primary, line, position, LinearScale.TICK_LENGTH);
		if (!scale.minorTicksVisible || positions.size() < 2 || values == null || values.size() != positions.size())
			return;
		for (int i = 0; i + 1 < positions.size(); i++) {
			int from = positions.get(i), to = positions.get(i + 1);
			double v0 = values.get(i), v1 = values.get(i + 1);
			if (scale.logScaleEnabled && v0 > 0 && Math.abs(v1 / v0 - 10) < 1e-6) {
				// a decade: minor ticks at 2..9 times its start, when they have room
				if (Math.abs(to - from) * (1 - Math.log10(9)) < scale.minorTickMarkStepHint)
					continue;
				for (int k = 2; k < 10; k++)
					drawTick(graphics, horizontal, primary, line, (int) Math.round(from + (to - from) * Math.log10(k)),
							LinearScale.MINOR_TICK_LENGTH);
				continue;
			}
			int parts = minorParts(Math.abs(v1 - v0), Math.abs(to - from));
			for (int k = 1; k < parts; k++)
				drawTick(graphics, horizontal, primary, line, from + (to - from) * k / parts, LinearScale.MINOR_TICK_LENGTH);
		}
	}

	/** 4 parts for a 2-step, else 5; 2 if that is too dense; none if even that is. */
	private int minorParts(double step, int pixels) {
		double mantissa = step / Math.pow(10, Math.floor(Math.log10(step)));
		int parts = Math.abs(mantissa - 2) < 1e-6 ? 4 : 5;
		if (pixels / parts >= scale.minorTickMarkStepHint)
			return parts;
		return pixels / 2 >= scale.minorTickMarkStepHint ? 2 : 0;
	}

	private void drawTick(Graphics graphics, boolean horizontal, boolean primary, int line, int position, int length) {
		// ticks point away from the plot: down from a bottom axis, left from a left axis
		boolean towardsZero = horizontal != primary;
		int end = towardsZero ? line - length + 1 : line + length - 1;
		if (horizontal)
			graphics.drawLine(position, line, position, end);
		else
			graphics.drawLine(line, position, end, position);
	}
}
