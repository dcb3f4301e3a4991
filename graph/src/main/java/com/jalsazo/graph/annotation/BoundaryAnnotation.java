/*
 * An annotation tied to one data line, drawing a horizontal cursor line across the plot at a data
 * sample's height. The constructor takes the name, graph and both axes from the IDataLine and
 * starts in LEFT_RIGHT style. Painting draws only in that style; every other style paints nothing.
 * Snapping and axis revalidation turn data values into pixels through the data line's own axes.
 */
package com.jalsazo.graph.annotation;

import com.jalsazo.graph.graphDataLine.IDataLine;

import org.csstudio.swt.xygraph.Preferences;
import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.figures.Axis;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

	/**
	 * This annotation is located locally on the boundary of its IDataline.
	 */
	public class BoundaryAnnotation extends AbstractCustomAnnotation {

		private IDataLine dataLine;

		public BoundaryAnnotation(IDataLine dataLine) {
			// The name, graph and axes are all read from the data line, so the data line must not
			// be null.
			super(dataLine.getDataLineName(),
					dataLine.getXyGraph(),
					dataLine.getxAxis(), dataLine.getyAxis());
			this.dataLine=dataLine;
			setCursorLineStyle(CursorLineStyle.LEFT_RIGHT);
		}

		@Override
		protected void paintFigure(Graphics graphics) {
			if(Preferences.useAdvancedGraphics())
				graphics.setAntialias(SWT.ON);
			Color tempColor;

			if (annotationColor == null) {
				tempColor = yAxis.getForegroundColor();
			}
			else {
				tempColor = annotationColor;
			}

			graphics.setForegroundColor(tempColor);

			switch (cursorLineStyle) {
			

			case LEFT_RIGHT:
				// Both lines start at the cursor point itself, not half a point size away as in
				// the base class, so together they form one unbroken line across the x range.
				graphics.drawLine(
						currentPosition.x,
						currentPosition.y,
						dataLine.getxAxis().getValuePosition(
								xAxis.getRange().getLower(), false), 
								currentPosition.y);

				graphics.drawLine(
						currentPosition.x,
						currentPosition.y,
						dataLine.getxAxis().getValuePosition(
								xAxis.getRange().getUpper(), false), 
								currentPosition.y);

				break;	

				default:

			}
		
		}
		
		@Override
		public void setCurrentSnappedSample(ISample currentSnappedSample, boolean keepLabelPosition) {
			this.currentSnappedSample = currentSnappedSample;
			Point newPosition = new Point(dataLine.getxAxis().getValuePosition(
					currentSnappedSample.getXValue(), false), dataLine.getyAxis().getValuePosition(
							currentSnappedSample.getYValue(), false));

			this.xValue = currentSnappedSample.getXValue();
			this.yValue = currentSnappedSample.getYValue();

			// When the sample's x plus-error is NaN, yValue becomes NaN, while the pixel position
			// still uses the sample's real y value.
			if (Double.isNaN(currentSnappedSample.getXPlusError())) {
				this.yValue = Double.NaN;
			}

			// Only the pixel position is taken over; xValue and yValue keep the sample's values.
			this.currentPosition = newPosition;
			this.repaint();

		}		

		// =============================================================
		// IAxisListener Interface
		// =============================================================

		public void axisRevalidated(Axis axis) {
			// If is visible, it was not waiting for revalidation
			if(isVisible())
				setBounds(xyGraphExt.getPlotArea().getClientArea());
			// Recomputing the pixel position from the stored values keeps the line on its data
			// value after the axes are laid out again.
			currentPosition = new Point(dataLine.getxAxis().getValuePosition(xValue, false),
					dataLine.getyAxis().getValuePosition(yValue, false));
		}

		@Override
		public boolean containsPoint(int x, int y) {
			// The hit test covers the whole figure bounds, which axisRevalidated sets to the plot
			// area's client area while visible.
			return getBounds().contains(x, y);
			
		}
		
		/**
		 * Assign a figure as cursor pointer. 
		 * @param pointer The pointer to set
		 * 
		 */
		@Override
		public void setPointer(Figure pointer) {
			this.pointer = pointer;
			add(this.pointer);
		}

		
		/**
		 * @return the dataLine
		 */
		public IDataLine getDataLine() {
			return dataLine;
		}
	}
