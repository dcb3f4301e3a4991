// Part of a stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves.
package org.csstudio.swt.xygraph.figures;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

/** The legend of one Y axis: the axis title, then a line sample and the name of each trace. */
public class Legend extends Figure {

	private static final int GAP = 4, LINE_LENGTH = 20;

	private final Axis yAxis;
	private final List<Trace> traceList = new ArrayList<>();

	Legend(Axis yAxis) {
		this.yAxis = yAxis;
	}

	/** The live list of the traces shown. */
	public List<Trace> getTraceList() {
		return traceList;
	}

	public void addTrace(Trace trace) {
		if (traceList.contains(trace))
			return;
		traceList.add(trace);
		revalidate();
		repaint();
	}

	public void removeTrace(Trace trace) {
		if (traceList.remove(trace)) {
			revalidate();
			repaint();
		}
	}

	private Font font() {
		Font font = getFont();
		return font != null ? font : Display.getDefault().getSystemFont();
	}

	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		Font font = font();
		Dimension title = FigureUtilities.getTextExtents(yAxis.getTitle() + ":", font);
		int width = GAP + title.width, height = title.height;
		for (Trace trace : traceList) {
			Dimension text = FigureUtilities.getTextExtents(trace.getName(), font);
			width += 2 * GAP + LINE_LENGTH + text.width;
			height = Math.max(height, text.height);
		}
		return new Dimension(width + GAP, height + 2 * GAP);
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		Rectangle area = getClientArea();
		Font font = font();
		graphics.setFont(font);
		graphics.setForegroundColor(getForegroundColor());
		graphics.drawRectangle(area.x, area.y, area.width - 1, area.height - 1);
		int x = area.x + GAP, y = area.y + GAP, middle = area.y + area.height / 2;
		String title = yAxis.getTitle() + ":";
		graphics.setForegroundColor(yAxis.getForegroundColor());
		graphics.drawText(title, x, y);
		x += FigureUtilities.getTextExtents(title, font).width;
		for (Trace trace : traceList) {
			x += GAP;
			graphics.pushState();
			graphics.setForegroundColor(trace.getTraceColor());
			graphics.setLineWidth(trace.getLineWidth());
			graphics.setLineStyle(trace.getTraceType() == Trace.TraceType.DASH_LINE ? SWT.LINE_DASH : SWT.LINE_SOLID);
			graphics.drawLine(x, middle, x + LINE_LENGTH, middle);
			graphics.popState();
			x += LINE_LENGTH + GAP;
			graphics.setForegroundColor(getForegroundColor());
			graphics.drawText(trace.getName(), x, y);
			x += FigureUtilities.getTextExtents(trace.getName(), font).width;
		}
	}
}
