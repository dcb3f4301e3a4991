/*
 * Draws one flag marker on an XYGraph at the X position of a stored time: a flag image at the top
 * of the primary Y range and a vertical line down to its lower end. Positions are recomputed from
 * the axes on every paint, and the image's box is then passed to any attached FlagMouseListener
 * for click matching.
 */
package com.jalsazo.graph.ui.component;

import com.jalsazo.graph.listener.FlagMouseListener;

import org.csstudio.swt.xygraph.figures.XYGraph;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * 
 * Class responsible for drawing the Flag Indicator..
 *
 */
public class FlagIndicator extends Figure{
	String flagImagePath;
	XYGraph xyGraph;
	Image flagImage;
	Color flagColor;
	long flagTime;
	private MouseListener listener;

	/**
	 * Generates Flag Indicator.
	 * 
	 * @param xyGraph
	 * @param flagImage
	 * @param flagColor
	 * @param flagTime
	 */
	public FlagIndicator(XYGraph xyGraph, Image flagImage, Color flagColor,
			long flagTime) {
		this.xyGraph = xyGraph;
		this.flagColor = flagColor;
		this.flagTime = flagTime;
		this.flagImage = flagImage;
	}

    /* (non-Javadoc)
     * @see org.eclipse.draw2d.Figure#paintClientArea(org.eclipse.draw2d.Graphics)
     */
	@Override
	public void paintClientArea(Graphics graphics) {
		super.paintFigure(graphics);
		graphics.pushState();
		// Covers the whole plot area on every paint so the marker can be drawn anywhere in it.
		setBounds(getParent().getClientArea());
		int xPosition = xyGraph.primaryXAxis.getValuePosition(flagTime, false);
		int yPosition = xyGraph.primaryYAxis.getValuePosition(xyGraph.primaryYAxis.getRange().getUpper(), false);
		int yBaseposition = xyGraph.primaryYAxis.getValuePosition(xyGraph.primaryYAxis.getRange().getLower(), false);
		// The image starts 10 pixels left of the line, with its top at the upper end of the Y
		// range.
		Point flagPoint = new Point(xPosition - 10,yPosition);
		Point flagLinePoint = new Point(xPosition,yPosition);
		graphics.setBackgroundColor(flagColor);
		graphics.setForegroundColor(flagColor);
		graphics.setLineWidth(1);
		graphics.drawImage(flagImage, flagPoint);
		Point flagEndPoint = new Point(xPosition,yBaseposition);
		graphics.drawLine(flagLinePoint, flagEndPoint);
		setImagePositionForMouseSelection(flagLinePoint,flagEndPoint);
		graphics.popState();
	}

	private void setImagePositionForMouseSelection(Point flagLinePoint,
			Point flagEndPoint) {		
		try{
		      // The hit box is the size of the image, with its left edge half the image width left
		      // of the line: a 16-pixel wide image at x=200 starts at 192. Any exception here is
		      // printed and painting continues.
		      Rectangle rectangle = new Rectangle(flagLinePoint,
                flagEndPoint);
		      int width=flagImage.getBounds().width;
		      int height=flagImage.getBounds().height;
		      if(listener instanceof FlagMouseListener){
		    	  ((FlagMouseListener)listener).updateRectangle(rectangle.x-(width/2), rectangle.y, width, height);
		      }
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Adds Mouse Event to the xyGraph.
	 */
	public void addMouseListener(MouseListener listener){
		// The listener is always stored, but only a FlagMouseListener is registered on the plot
		// area and gets rectangle updates.
		this.listener=listener;
		if(xyGraph!=null && listener!=null && listener instanceof FlagMouseListener){
			xyGraph.getPlotArea().addMouseListener(listener);
		}
	}
	
	/**
	 * Removes the mouse listener from the xyGraph.
	 */
	public void removeMouseListener(){
		if(xyGraph!=null && listener!=null){
			xyGraph.getPlotArea().removeMouseListener(listener);
		}
	}

}
