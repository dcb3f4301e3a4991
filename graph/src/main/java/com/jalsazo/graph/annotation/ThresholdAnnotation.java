/*
 * Draws a draggable threshold marker: a horizontal line across the plot at the marker's pixel
 * height, broken by a small X-shaped handle at its position. It is built on the graph's primary
 * axes, registers itself as an x-axis listener on creation and unregisters in removeNotify.
 * Dragging the handle moves the marker, and each press-to-release gesture becomes a
 * MovingThresholdAnnotationCommand with before and after position, snapped sample and dx/dy, given
 * to the graph's operations manager.
 */
package com.jalsazo.graph.annotation;

import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.command.MovingThresholdAnnotationCommand;

import org.csstudio.swt.xygraph.Preferences;
import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

public class ThresholdAnnotation extends AbstractCustomAnnotation{

	public ThresholdAnnotation(String name,XYGraphExt xyGraphExt){
		super(name,xyGraphExt,xyGraphExt.primaryXAxis,xyGraphExt.primaryYAxis);
		setPointer(new Pointer());
		setCursorLineStyle(CursorLineStyle.LEFT_RIGHT);
		
		xAxis.addListener(this);
	}
	
	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);	
		if(Preferences.useAdvancedGraphics()){
			graphics.setAntialias(SWT.ON);		
		}
		Color tempColor;
		if(annotationColor == null){
			tempColor = yAxis.getForegroundColor();
		}else{
			tempColor = annotationColor;
		}
		pointer.setForegroundColor(tempColor);
		graphics.setForegroundColor(tempColor);
		
		// A handle left of the x axis start is moved 10 px right of it; this changes
		// currentPosition itself, not a copy.
		if(currentPosition.x < xAxis.getValuePosition(xAxis.getRange().getLower(), false)){
			currentPosition.x = xAxis.getValuePosition(xAxis.getRange().getLower(), false) + 10;
		}
		
		// Handle bounds are a square of side 2*POINT_SIZE centred on the position.
		pointer.setBounds(new Rectangle(currentPosition.x - POINT_SIZE ,currentPosition.y - POINT_SIZE,POINT_SIZE * 2,POINT_SIZE * 2));
		
		// Only LEFT_RIGHT draws a line; other styles draw just the handle.
		switch(cursorLineStyle){
			case LEFT_RIGHT :{
				// Each half leaves a 5 px gap beside the handle; the left one runs to the x axis's
				// lower end, the right one to 20 px past its upper end.
				graphics.drawLine(currentPosition.x-5, currentPosition.y,xyGraphExt.primaryXAxis.getValuePosition(xyGraphExt.primaryXAxis.getRange().getLower(), false),currentPosition.y);
				graphics.drawLine(currentPosition.x+5, currentPosition.y,xyGraphExt.primaryXAxis.getValuePosition(xyGraphExt.primaryXAxis.getRange().getUpper(), false)+20,currentPosition.y);
				break;
			}
		}
	}
	
	@Override
	public void removeNotify() {
		super.removeNotify();
		xAxis.removeListenr(this);
	}
	
	
	class Pointer extends Figure{
		class PointerDragger extends MouseMotionListener.Stub implements MouseListener{		
			private MovingThresholdAnnotationCommand command;
			@Override
			public void mouseDragged(MouseEvent me) {
				// Each drag step moves the marker with the label-position flag false.
				setCurrentPosition(me.getLocation(),false);
				me.consume();	
			}
			@Override
			public void mouseDoubleClicked(MouseEvent me) {
			}
			@Override
			public void mousePressed(MouseEvent me) {
				// The state before the move is captured on press. Consuming the press stops the
				// graph from also handling it, so the drag goes to this marker.
				command = new MovingThresholdAnnotationCommand(ThresholdAnnotation.this);
				command.setBeforeMovePosition(currentPosition);
				command.setBeforeMoveSnappedSample(currentSnappedSample);
				command.setBeforeDxDy(dx, dy);
				me.consume();
			}
			@Override
			public void mouseReleased(MouseEvent me) {
				// Uses the command made on press and adds the after-move state before passing it
				// on.
				command.setAfterMovePosition(currentPosition);
				command.setAfterMoveSnappedSample(currentSnappedSample);
				command.setAfterDxDy(dx, dy);
				xyGraphExt.getOperationsManager().addCommand(command);
			}	
		}
		public Pointer(){
			setCursor(Cursors.CROSS);
			PointerDragger dragger = new PointerDragger();
			addMouseMotionListener(dragger);
			addMouseListener(dragger);
		}
		
		@Override
		protected void paintClientArea(Graphics graphics) {
			super.paintClientArea(graphics);
			if(Preferences.useAdvancedGraphics()){
				graphics.setAntialias(SWT.ON);		
			}
			// The X runs corner to corner inside the client area, inset 5 px on each side.
			Rectangle clientArea = getClientArea().getCopy().shrink(5,5);
			graphics.drawLine(clientArea.x,clientArea.y,clientArea.x+clientArea.width,clientArea.y+clientArea.height);
			graphics.drawLine(clientArea.x+clientArea.width,clientArea.y,clientArea.x,clientArea.y+clientArea.height);
		}	
	}
}
