/*
 * Draws a mouse-over marker on an XY graph: a white, black-bordered label holding the name, sample
 * info and (x, y) value, joined by an arrow to a pointer position given in pixels. The label's
 * place is held in two linked forms: dx/dy is the arrow's end relative to the pointer, and x0/y0
 * is the label centre relative to the pointer, chosen so the arrow end sits on an edge of the
 * label. Setters change the text or the position, and updateInfoLableText sets knowX0Y0 to say
 * whether x0/y0 must be rebuilt. paintFigure then rebuilds x0/y0 from dx/dy when needed, keeps the
 * label inside the figure bounds and draws the arrow.
 */
package com.jalsazo.graph.annotation;

import com.jalsazo.graph.dataProvider.SequencialBufferDataProvider;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.measurement.presentation.util.PresentationUtil;

import java.text.DecimalFormat;

import org.csstudio.swt.xygraph.Preferences;
import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class MouseOverAnnotation extends Figure{
	private Axis xAxis;
	private Axis yAxis;

	private String name;

	/**
	 * Pointer position in pixels; the arrow tip is drawn here.
	 */
	private Point currentPosition;
	/**
	 * Values shown in the label, taken from the snapped sample or converted back from the
	 * pointer's pixel position.
	 */
	private double xValue;
	private double yValue;
	private Trace trace;
	private IDataLine dataLine;

	private ISample currentSnappedSample;
	
	private boolean showName = true;
	private boolean showSampleInfo = true;
	private boolean showPosition = true;
	
	private Color annotationColor = null;
	
	private Label infoLabel;
	
	/**
	 * Arrow end relative to currentPosition in pixels; the default negative dy puts it above and
	 * to the right of the pointer, since screen y grows downward.
	 */
	private double dx = 40;
	private double dy = -40;
	
	/**
	 * Label centre relative to currentPosition, derived from dx/dy or shifted directly when the
	 * label is held still.
	 */
	private double x0,y0;
	
	/**
	 * When false, the next paint rebuilds x0/y0 from dx/dy; when true, x0/y0 are used as they
	 * stand.
	 */
	private boolean knowX0Y0 = false;
	
	private final static int ARROW_LINE_LENGTH = 12;
	
	public MouseOverAnnotation(){
		infoLabel = new Label();
		infoLabel.setBorder(new LineBorder(ColorConstants.black, 1));
		infoLabel.setOpaque(true);
		infoLabel.setBackgroundColor(ColorConstants.white);
		// Starting with black means paint uses the y axis colour only after
		// setAnnotationColor(null).
		annotationColor = ColorConstants.black;
		add(infoLabel);		
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		
		if(Preferences.useAdvancedGraphics()){
			graphics.setAntialias(SWT.ON);		
		}
		
		Color tempColor;
		// A null colour falls back to the y axis foreground, so yAxis must be set by paint time.
		if(annotationColor == null){
			tempColor = yAxis.getForegroundColor();
		}else{
			tempColor = annotationColor;
		}
				
		infoLabel.setForegroundColor(tempColor);
		graphics.setForegroundColor(tempColor);

		Dimension size = infoLabel.getPreferredSize();	
		// Example with dx=40, dy=-40 and a 60x20 label: x0=50, y0=-50, so xPos=cx+20 and
		// yPos=cy-60; the label's bottom edge is at cy-40, exactly where the arrow ends.
		updateX0Y0Fromdxdy(size);
		int xPos = currentPosition.x + (int)x0 - size.width/2;
		int yPos = (int)(currentPosition.y + y0 - size.height/2);
		boolean showLabelBelowPointer = false;
		boolean showLabelOnLeftSideOfPointer = false;
		// Only overflow on the right flips the arrow to the left side; overflow on the left just
		// clamps the label.
		if(xPos < bounds.x){
			xPos = bounds.x;
		}
		else if(xPos + size.width > bounds.x + bounds.width){
			xPos = bounds.x + bounds.width - size.width;
			showLabelOnLeftSideOfPointer = true;
		}
		// Above the top, the label is mirrored below the pointer: in the example its centre moves
		// to cy+50, top edge at cy+40, where the mirrored arrow (dyFactor -1) ends.
		if(yPos < bounds.y){
			yPos = (int)(currentPosition.y - y0 - size.height/2);
			showLabelBelowPointer = true;
		}
		Rectangle infoBounds = new Rectangle(xPos,yPos,size.width,size.height);
		infoLabel.setBounds(infoBounds);
		
		int dyFactor = 1;
		if(showLabelBelowPointer){
			dyFactor = -1;
		}
		if(!showLabelOnLeftSideOfPointer){
			graphics.drawLine(currentPosition.x + (int)dx,currentPosition.y + dyFactor*(int)dy,currentPosition.x,currentPosition.y);
			// atan gives the arrow's direction with y flipped to point up, and adding or
			// subtracting PI/9 gives the two head strokes, each 12 px long from the tip. atan only
			// returns angles between -90 and 90 degrees, so for negative dx the stroke is negated
			// to point back along the arrow; subtracting y1 converts back to screen y.
			int x1 = (int) (ARROW_LINE_LENGTH*Math.cos(Math.atan((dyFactor*-dy)/dx) + Math.PI/9));
			int y1 = (int) (ARROW_LINE_LENGTH*Math.sin(Math.atan((dyFactor*-dy)/dx) + Math.PI/9));
			if(dx < 0){
				x1 = -x1;
				y1 = -y1;
			}
			graphics.drawLine(currentPosition.x + x1,currentPosition.y - y1,currentPosition.x,currentPosition.y);
			x1 = (int) (ARROW_LINE_LENGTH*Math.cos(Math.atan((dyFactor*-dy)/dx) - Math.PI/9));
			y1 = (int) (ARROW_LINE_LENGTH*Math.sin(Math.atan((dyFactor*-dy)/dx) - Math.PI/9));
			if(dx < 0){
				x1 = -x1;
				y1 = -y1;
			}
			graphics.drawLine(currentPosition.x + x1,currentPosition.y - y1,currentPosition.x,currentPosition.y);			
		}else{
			// Left-side arrow runs to -dx; its head strokes are computed with sine and cosine
			// swapped and scaled by dyFactor when drawn.
			graphics.drawLine(currentPosition.x - (int)dx,currentPosition.y + dyFactor*(int)dy,currentPosition.x,currentPosition.y);
			int y1 = (int) (ARROW_LINE_LENGTH*Math.cos(Math.atan((dyFactor*dy)/dx) + Math.PI/9));
			int x1 = (int) (ARROW_LINE_LENGTH*Math.sin(Math.atan((dyFactor*dy)/dx) + Math.PI/9));
			if(dx < 0){
				x1 = -x1;
				y1 = -y1;
			}
			graphics.drawLine(currentPosition.x + dyFactor*x1,currentPosition.y - dyFactor*y1,currentPosition.x,currentPosition.y);
			y1 = (int) (ARROW_LINE_LENGTH*Math.cos(Math.atan((dyFactor*dy)/dx) - Math.PI/9));
			x1 = (int) (ARROW_LINE_LENGTH*Math.sin(Math.atan((dyFactor*dy)/dx) - Math.PI/9));
			if(dx < 0){
				x1 = -x1;
				y1 = -y1;
			}
			graphics.drawLine(currentPosition.x + dyFactor*x1,currentPosition.y - dyFactor*y1,currentPosition.x,currentPosition.y);			
		}
	}
	
	/**
	 * Runs only while knowX0Y0 is false, then marks it true. Tries four centres on the line from
	 * the pointer through (dx, dy): arrow end on the bottom edge, the top edge, the left edge,
	 * then the right edge. It keeps the first where the arrow end lies between pointer and centre
	 * and within the label's width or height; if none passes, the last candidate stays, and with
	 * dx and dy both 0 x0/y0 stay unchanged. h/2 and w/2 are integer halves.
	 */
	public void updateX0Y0Fromdxdy(Dimension size) {
		if(!knowX0Y0){
			knowX0Y0 = true;
			int h = size.height;
			int w = size.width;
			if(dy!=0){
				y0 = dy-(h/2);
				x0 = (dx/dy)*y0;
				if(new Range(0, x0).inRange(dx)
				&& new Range(0, y0).inRange(dy)
				&& new Range(x0-(w/2), x0+(w/2)).inRange(dx)
				)return;
				
				y0 = dy+(h/2);
				x0 = (dx/dy)*y0;
				if(new Range(0, x0).inRange(dx)
				&& new Range(0, y0).inRange(dy)
				&& new Range(x0-(w/2), x0+(w/2)).inRange(dx)
				)return;
			}
			if(dx!=0){
				x0 = dx+(w/2);
				y0 = (dy/dx)*x0;
				if(new Range(0, x0).inRange(dx)
				&& new Range(0, y0).inRange(dy)
				&& new Range(y0-(h/2), y0+(h/2)).inRange(dy)
				)return;
	
				x0 = dx-(w/2);
				y0 = (dy/dx)*x0;
				if(new Range(0, x0).inRange(dx)
				&& new Range(0, y0).inRange(dy)
				&& new Range(y0-(h/2), y0+(h/2)).inRange(dy)
				)return;
			}
		}
	}
	/**
	 * Inverse of updateX0Y0Fromdxdy: from the centre, finds where the line from the pointer meets
	 * a label edge, trying top and bottom before left and right. Example: x0=50, y0=-50 with a
	 * 60x20 label gives dy=-40, dx=40, the reverse of the paint example.
	 */
	private void updatedxdyFromX0Y0() {
		Dimension size = infoLabel.getPreferredSize();	
		int h = size.height;
		int w = size.width;
		if(y0!=0){
			dy = y0+(h/2);
			dx = (x0*dy)/y0;
			if(new Range(0, x0).inRange(dx)
			&& new Range(0, y0).inRange(dy)
			&& new Range(x0-(w/2), x0+(w/2)).inRange(dx)
			)return;
			dy = y0-(h/2);
			dx = (x0*dy)/y0;
			if(new Range(0, x0).inRange(dx)
			&& new Range(0, y0).inRange(dy)
			&& new Range(x0-(w/2), x0+(w/2)).inRange(dx)
			)return;
		}else{
			dy = 0;
		}
		if(x0!=0){
			dx = x0-(size.width/2);
			dy = (y0*dx)/x0;
			if(new Range(0, x0).inRange(dx)
			&& new Range(0, y0).inRange(dy)
			&& new Range(y0-(h/2), y0+(h/2)).inRange(dy)
			)return;

			dx = x0+(size.width/2);
			dy = (y0*dx)/x0;
			if(new Range(0, x0).inRange(dx)
			&& new Range(0, y0).inRange(dy)
			&& new Range(y0-(h/2), y0+(h/2)).inRange(dy)
			)return;
		}else{
			dx = 0;
		}
	}

	/**
	 * Needs currentSnappedSample and both axes set; puts the pointer on the sample's pixel
	 * position and shows its exact values rather than pixel-rounded ones.
	 */
	private void updateToDefaultPosition(){
		currentPosition = new Point(xAxis.getValuePosition(currentSnappedSample.getXValue(), false),
				yAxis.getValuePosition(currentSnappedSample.getYValue(), false));	
		
		xValue = currentSnappedSample.getXValue();
		yValue = currentSnappedSample.getYValue();
		updateInfoLableText(true);
	}
	
	private void updateInfoLableText(boolean updateX0Y0){
		String info = "";
		
		if(showName){
			info = " " + name;
		}
		
		// Empty sample info adds no line.
		if(showSampleInfo && currentSnappedSample !=null && !currentSnappedSample.getInfo().equals("")){
			info += "\n" + currentSnappedSample.getInfo();
		}

		// Needs dataLine set; the y value uses the data line's pattern or a default chosen from
		// the value itself, and NaN is shown as text.
		if(showPosition){
			String formatPattern = dataLine.getFormatPattern();
			if(formatPattern == null){ // number format not defined - then default is acquired
				formatPattern = PresentationUtil.getNumberFormatPattern(yValue);
			}
			String value = new DecimalFormat(formatPattern).format(yValue);
			info += "\n ("
				+ xAxis.format(xValue) 
				+ ", "
				+ (Double.isNaN(yValue) ? "NaN" : value)  
				+")";
		}
		infoLabel.setText(info);	
		// True clears knowX0Y0 so the next paint refits x0/y0 to the new label size; false keeps
		// the current x0/y0.
		knowX0Y0 = !updateX0Y0;
	}
	private void updateInfoLableText(){
		updateInfoLableText(true);
	}
	
	/**
	 * The same axis is a no-op; otherwise the marker is re-placed from the snapped sample, which
	 * must already be set.
	 */
	public void setXAxis(Axis xAxis) {
		if(this.xAxis == xAxis){
			return;
		}
		this.xAxis = xAxis;	
		updateToDefaultPosition();
		repaint();
	}
	public void setYAxis(Axis yAxis) {
		if(this.yAxis == yAxis){
			return;
		}
		this.yAxis = yAxis;
		updateToDefaultPosition();
		repaint();
	}
	
	public void setName(String name) {
		this.name = name;
		updateInfoLableText();
	}
	
	/**
	 * Takes the axes directly, with no re-placing and no repaint.
	 */
	public void setDataLine(IDataLine dataLine){
		this.dataLine = dataLine;
		this.trace = dataLine.getTrace();
		this.xAxis = dataLine.getxAxis();
		this.yAxis = dataLine.getyAxis();
	}
	
	public void setShowName(boolean showName){
		this.showName = showName;
		updateInfoLableText();
	}
	public void setShowSampleInfo(boolean showSampleInfo){
		this.showSampleInfo = showSampleInfo;
		updateInfoLableText();
	}
	public void setShowPosition(boolean showPosition){
		this.showPosition = showPosition;
		updateInfoLableText();
	}
	
	public void setAnnotationColor(Color annotationColor){
		this.annotationColor = annotationColor;
		infoLabel.setForegroundColor(annotationColor);
	}
	
	public void setAnnotationFont(Font annotationFont) {
		infoLabel.setFont(annotationFont);
	}
	
	/**
	 * With keepLablePosition true, x0/y0 shift by the opposite of the pointer's move so the label
	 * stays on screen (pointer 10 px right gives x0 10 less), dx/dy are derived from that, and
	 * updateInfoLableText(true) then has paint rebuild x0/y0 from them. With false, knowX0Y0 ends
	 * true, so x0/y0 are kept and the label moves with the pointer. The true case needs a current
	 * position already set.
	 */
	public void setCurrentPosition(Point currentPosition, boolean keepLablePosition) {
		
		if(keepLablePosition){
			int deltaX = this.currentPosition.x - currentPosition.x;
			int deltaY = this.currentPosition.y - currentPosition.y;
			x0 += deltaX;
			y0 += deltaY;
			knowX0Y0 = true;
			updatedxdyFromX0Y0();
		}
		
		this.currentPosition = currentPosition;
		xValue = xAxis.getPositionValue(currentPosition.x, false);
		yValue = yAxis.getPositionValue(currentPosition.y, false);			
		updateInfoLableText(keepLablePosition);
			
		repaint();
	}
	
	/**
	 * Only a sample found in the trace's data is taken; any other is ignored, but a repaint still
	 * happens. The cast needs the trace's provider to be a SequencialBufferDataProvider.
	 */
	public void setCurrentSnappedSample(ISample cursorSnappedSample, boolean keepLabelPosition) {
		SequencialBufferDataProvider dataProvider = (SequencialBufferDataProvider)trace.getDataProvider();
		if(dataProvider.getTraceData().contains(cursorSnappedSample)){
			this.currentSnappedSample = cursorSnappedSample;
			updateToDefaultPosition();
		}
		repaint();
	}

	public void setdxdy(double dx,double dy) {
		this.dx = dx;
		this.dy = dy;
		// New offsets make the cached label centre stale.
		knowX0Y0 = false;
		repaint();
	}
	
	public Axis getXAxis() {
		return xAxis;
	}

	public Axis getYAxis() {
		return yAxis;
	}

	public String getName() {
		return name;
	}

	public Trace getTrace() {
		return trace;
	}
	
	public boolean isShowName() {
		return showName;
	}

	public boolean isShowSampleInfo() {
		return showSampleInfo;
	}

	public boolean isShowPosition() {
		return showPosition;
	}
	
	public Color getAnnotationColor() {
		return annotationColor;
	}
}
