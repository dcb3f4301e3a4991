package com.jalsazo.graph.annotation;

import com.jalsazo.graph.XYGraphExt;

import org.csstudio.swt.xygraph.Preferences;
import org.csstudio.swt.xygraph.dataprovider.IDataProvider;
import org.csstudio.swt.xygraph.dataprovider.IDataProviderListener;
import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.figures.IAxisListener;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

	/**
	 * Base figure for a graph cursor. It keeps the data values (xValue, yValue) and the absolute
	 * pixel position (currentPosition) in step, and draws guide lines around a pointer child
	 * figure. setPointer and setCursorLineStyle must be called before the first paint, because
	 * paintFigure uses both.
	 */
	public abstract class AbstractCustomAnnotation extends Figure implements IAxisListener, IDataProviderListener {
		/**
		 * The style of the cursor line.
		 */
		public enum CursorLineStyle {
			/**
			 * The index values 0 to 4 follow the declaration order, so they match ordinal().
			 */
			NONE(0, "None"), UP_DOWN(1, "Up&Down"), LEFT_RIGHT(2, "Left&Right"), FOUR_DIRECTIONS(3, "Four Directions"), NO_CURSOR_POINT(4,"No Cursor point");
			private int index;
			private String description;
			CursorLineStyle(int index, String description) {
				this.index = index;
				this.description = description;
			}
			public String toString() {
				return description;
			}
			/**
			 * Labels are returned in declaration order, so array position i holds the label of the
			 * constant with index i.
			 */
			public static String[] stringValues() {
				String[] sv = new String[values().length];
				int i = 0;
				for (CursorLineStyle p : values())
					sv[i++] = p.toString();
				return sv;
			}

			public int getIndex() {
				return index;
			}
		}
		protected Axis xAxis;
		protected Axis yAxis;
		protected String name;
		protected CursorLineStyle cursorLineStyle ;
		protected Point currentPosition;
		/** X Value of the cursor. */
		protected double xValue;
		/** Y Value of the cursor. */
		protected double yValue;
		protected ISample currentSnappedSample;
		protected boolean showName = true;
		protected boolean showSampleInfo = true;
		protected boolean showPosition = true;
		/** Annotation color. If it is not set, it has the color of y axis.  */
		protected Color annotationColor = null;
		/**
		 * Offsets saved by the drag command on mouse press. Here they are only stored and
		 * repainted.
		 */
		protected double dx = 40;
		protected double dy = -40;
		protected Figure pointer;
		protected XYGraphExt xyGraphExt;

		public static final int POINT_SIZE = 10;
		private static final int CURSOR_LINE_LENGTH = 3;
		
		/** If the pointer of the cursor is being dragged by the user. */
		boolean pointerDragged;
		
		
		public AbstractCustomAnnotation(String name, XYGraphExt xyGraphExt, Axis xAxis, Axis yAxis){
			this.xAxis = xAxis;
			this.yAxis = yAxis;
			this.xyGraphExt=xyGraphExt;
			this.name=name;

			// The axes must already be assigned, because the default position is computed from
			// their ranges.
			updateToDefaultPosition();
			annotationColor = ColorConstants.black;				

		}	
		
		/* (non-Javadoc)
		 * @see org.eclipse.draw2d.Figure#containsPoint(int, int)
		 */
		public boolean containsPoint(int x, int y) {
			// Hit testing covers only the pointer figure, not the guide lines, so a pointer must
			// be set first.
			return pointer.containsPoint(x, y);
		}

		@Override
		protected void paintFigure(Graphics graphics) {
			super.paintFigure(graphics);
			if(Preferences.useAdvancedGraphics())
				graphics.setAntialias(SWT.ON);
			Color tempColor;

			if (annotationColor == null) {
				tempColor=yAxis.getForegroundColor();
			}
			else {
				tempColor=annotationColor;
			}
				
			
			pointer.setForegroundColor(tempColor);
			graphics.setForegroundColor(tempColor);
			
			// The pointer is centred on the cursor and is 2 * POINT_SIZE wide. For example,
			// position (100, 50) gives the rectangle (90, 40, 20, 20).
			pointer.setBounds(new Rectangle(currentPosition.x - POINT_SIZE,
					currentPosition.y - POINT_SIZE, POINT_SIZE * 2, POINT_SIZE * 2));				

			// A null line style throws here, so setCursorLineStyle must run before painting.
			switch (cursorLineStyle) {
			case NONE:
				// Four ticks CURSOR_LINE_LENGTH long, starting POINT_SIZE/2 from the centre. At x
				// = 100 the left tick runs from 95 to 92.
				graphics.drawLine(currentPosition.x - POINT_SIZE/2, currentPosition.y, 
						currentPosition.x - POINT_SIZE/2-CURSOR_LINE_LENGTH, currentPosition.y);
				graphics.drawLine(currentPosition.x + POINT_SIZE/2, currentPosition.y, 
						currentPosition.x + POINT_SIZE/2+CURSOR_LINE_LENGTH, currentPosition.y);
				graphics.drawLine(currentPosition.x, currentPosition.y  - POINT_SIZE/2, 
						currentPosition.x, currentPosition.y - POINT_SIZE/2-CURSOR_LINE_LENGTH);
				graphics.drawLine(currentPosition.x, currentPosition.y + POINT_SIZE/2, 
						currentPosition.x, currentPosition.y + POINT_SIZE/2+CURSOR_LINE_LENGTH);
				break;
			case UP_DOWN:
				// Lines run from 5 px above and below the point to the ends of the y axis range.
				// Passing false to getValuePosition gives absolute coordinates, matching
				// currentPosition.
				graphics.drawLine(currentPosition.x, currentPosition.y
						- POINT_SIZE/2, currentPosition.x, yAxis.getValuePosition(
								yAxis.getRange().getUpper(), false));
				graphics.drawLine(currentPosition.x, currentPosition.y
						+ POINT_SIZE/2, currentPosition.x, yAxis.getValuePosition(
								yAxis.getRange().getLower(), false));
				break;
			case LEFT_RIGHT:
			case FOUR_DIRECTIONS:
				
				
				// Draw horizontal line regardless for lateral directional and four directions. 
				graphics.drawLine(currentPosition.x - POINT_SIZE/2,
						currentPosition.y, xAxis.getValuePosition(
								xAxis.getRange().getLower(), false),
								currentPosition.y);
				graphics.drawLine(currentPosition.x + POINT_SIZE/2,
						currentPosition.y, xAxis.getValuePosition(
								xAxis.getRange().getUpper(), false),
								currentPosition.y);
				
				if (cursorLineStyle == CursorLineStyle.FOUR_DIRECTIONS) {
					graphics.drawLine(currentPosition.x, currentPosition.y
							- POINT_SIZE/2, currentPosition.x, yAxis.getValuePosition(
									yAxis.getRange().getUpper(), false));
					graphics.drawLine(currentPosition.x, currentPosition.y
							+ POINT_SIZE/2, currentPosition.x, yAxis.getValuePosition(
									yAxis.getRange().getLower(), false));
				}
				
				break;	
				
				
			case NO_CURSOR_POINT:
				// In this style the pointer becomes a 10 px wide strip whose top is 2 px above the
				// upper end of the y axis and which is as high as the axis span.
				pointer.setBounds(new Rectangle(currentPosition.x, yAxis.getValuePosition(
						yAxis.getRange().getUpper(), false)-2, 10,
								yAxis.getValuePosition(
										yAxis.getRange().getLower(), false)
								- yAxis.getValuePosition(yAxis.getRange().getUpper(), false)
						));
				break;
			
			}
			
		}
		/**
		 * Puts the cursor in the middle of both axis ranges and drops any snapped sample.
		 */
		protected void updateToDefaultPosition() {
			currentSnappedSample=null;
			if(xAxis.isLogScaleEnabled()){
				// On a log axis the middle is the geometric mean. A range of 1 to 100 gives 10,
				// not 50.5.
				xValue=Math.pow(10, ((Math.log10(xAxis.getRange().getLower()) +
						Math.log10(xAxis.getRange().getUpper())) /2));
			}else{
				// On a linear axis it is the arithmetic mean. A range of 0 to 100 gives 50.
				xValue=(xAxis.getRange().getLower() +
						xAxis.getRange().getUpper()) /2;
			}
			
			if(yAxis.isLogScaleEnabled()){
				yValue=Math.pow(10, ((Math.log10(yAxis.getRange().getLower()) +
						Math.log10(yAxis.getRange().getUpper())) /2));
			}else{
				yValue=(yAxis.getRange().getLower() +
						yAxis.getRange().getUpper()) /2;
			}
			
			currentPosition = new Point(xAxis.getValuePosition(xValue, false),
					yAxis.getValuePosition(yValue, false));
			
		}
		

		/**
		 * Sets the annotation color
		 * @param annotationColor
		 */
		public void setAnnotationColor(Color annotationColor) {
			this.annotationColor = annotationColor;
			// The pointer is required here. Passing null makes paintFigure fall back to the y axis
			// foreground colour.
			pointer.setForegroundColor(annotationColor);
		}

		/**
		 * Set the style of the cross hair line. 
		 * @param cursorLineStyle {@link CursorLineStyle}
		 */
		public void setCursorLineStyle(CursorLineStyle cursorLineStyle) {
			this.cursorLineStyle = cursorLineStyle;
		}

		/**
		 * Set the current position of the cursor.
		 * @param currentPosition - the position.
		 */
		public void setCurrentPosition(Point currentPosition, boolean keepLablePosition) {
			// The given Point is stored as is, not copied. The data values are derived from its
			// pixels.
			this.currentPosition = currentPosition;
			this.xValue = xAxis.getPositionValue(currentPosition.x, false);
			this.yValue = yAxis.getPositionValue(currentPosition.y, false);
			repaint();


		}

		/**
		 * @return the current position of the cursor. It is in the <strong>absolute</strong>
		 * coordinates of the xyGraphExt.
		 */
		public Point getCurrentPosition() {
			return currentPosition;
		}

		/**
		 * Locate the cursor at the given sample.
		 * It will be attached to this sample until it is moved by the use.
		 * It will always point to the value of the sample.
		 * 
		 * @param currentSnappedSample The sample to attach the cursor to.
		 * @param keepLabelPosition keep the label at its current position or move it to default position. 
		 */
		public void setCurrentSnappedSample(ISample currentSnappedSample, boolean keepLabelPosition) {
			this.currentSnappedSample=currentSnappedSample;
			Point newPosition = new Point(
					xAxis.getValuePosition(currentSnappedSample.getXValue(), false),
					yAxis.getValuePosition(currentSnappedSample.getYValue(), false)
					);
			
			this.xValue=currentSnappedSample.getXValue();
			this.yValue=currentSnappedSample.getYValue();
			
			if (Double.isNaN(currentSnappedSample.getXPlusError())) {
				this.yValue=Double.NaN;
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
			if(isVisible()) {
				setBounds(xyGraphExt.getPlotArea().getClientArea());
			}
				
			// The pixel position is recomputed from the stored data values, so the cursor stays on
			// the same data point after the axes rescale.
			currentPosition = new Point(xAxis.getValuePosition(xValue, false),
					yAxis.getValuePosition(yValue, false));
		}

		public void axisRangeChanged(Axis axis, Range old_range, Range new_range) {
		}

		public void setdxdy(double dx, double dy) {
			this.dx = dx;
			this.dy = dy;
			repaint();
		}
		public Axis getXAxis() {
			return xAxis;
		}

		public Axis getYAxis() {
			return yAxis;
		}

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param name the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * @return the cursorLineStyle
		 */
		public CursorLineStyle getCursorLineStyle() {
			return cursorLineStyle;
		}

		/**
		 * @return the show
		 */
		public boolean isShowName() {
			return showName;
		}

		/**
		 * @return the show
		 */
		public boolean isShowSampleInfo() {
			return showSampleInfo;
		}

		/**
		 * @return the show
		 */
		public boolean isShowPosition() {
			return showPosition;
		}	

		/**
		 * @return the annotationColor
		 */
		public Color getAnnotationColor() {
			return annotationColor;
		}
		/**
		 * Assign a figure as cursor pointer. 
		 * @param pointer The pointer to set
		 * 
		 */
		public void setPointer(Figure pointer) {
			this.pointer = pointer;
			add(this.pointer);
		}
		
		/**
		 * @return the pointer
		 */
		public Figure getPointer() {
			return pointer;
		}
		
		public void axisForegroundColorChanged(Axis axis, Color oldColor,
				Color newColor) {
		}

		public void axisTitleChanged(Axis axis, String oldTitle, String newTitle) {
		}

		public void axisAutoScaleChanged(Axis axis, boolean oldAutoScale,
				boolean newAutoScale) {
		}

		public void axisLogScaleChanged(Axis axis, boolean old, boolean logScale) {
		}
		
		public void dataChanged(IDataProvider dataProvider) {
		}
		
		/** Annotations has a <strong>free</strong> location that can be moved anywhere the user wants.
		 *  False means that it is <strong>snapped</strong> to a particular data sample. */
		public boolean isFree() {
			// This class always reports free. The drag command uses this to decide whether to save
			// the position or the snapped sample.
			return true;
		}
		/**
		 * @return the current X Value of the cursor.
		 */
		public double getxValue() {
			return xValue;
		}
		/**
		 * @return the current Y Value of the cursor.
		 */
		public double getyValue() {
			return yValue;
		}
		
		/**
		 * Set X and Y values of the annotation cursor.
		 * 
		 * @param xValue the x value of the annotation cursor.
		 * @param yValue the y value of the annotation cursor.
		 * @param keepLabelPosition set true if you don't want to move the position of label of the plot area.
		 */
		public void setxyValue(double xValue, double yValue, boolean keepLabelPosition) {
			// The data values come first; the pixel position is derived from them and does not
			// replace them.
			this.xValue=xValue;
			this.yValue=yValue;
			Point newPosition = new Point(
					xAxis.getValuePosition(xValue, false),
					yAxis.getValuePosition(yValue, false)
					);
			
			this.currentPosition = newPosition;
			repaint();
			
		}
	
	

}
