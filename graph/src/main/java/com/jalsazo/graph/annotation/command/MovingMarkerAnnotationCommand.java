/*
 * Records the state of a marker annotation before and after a move, so the move can be undone and
 * redone. The caller fills both states through the setters before undo or redo runs. Each state
 * holds a position, a snapped sample and a dx/dy pair. Both undo and redo check isFree() on the
 * annotation at that moment: a free annotation gets its position back, any other gets its snapped
 * sample, and the dx/dy pair is applied in either case.
 */
package com.jalsazo.graph.annotation.command;

import com.jalsazo.graph.annotation.MarkerAnnotation;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.undo.IUndoableCommand;
import org.eclipse.draw2d.geometry.Point;

/**
 * Command for undo/redo support while moving MarkerAnnotation
 */
public class MovingMarkerAnnotationCommand implements IUndoableCommand {

	private MarkerAnnotation markerAnnotation;
	private Point beforeMovePosition;
	private Point afterMovePosition;
	private ISample beforeMoveSnappedSample;
	private ISample afterMoveSnappedSample;	
	/**
	 * These offsets are applied on every undo and redo, whichever branch runs; any pair whose
	 * setter was never called stays at 0.0.
	 */
	private double beforeDx, beforeDy, afterDx, afterDy;
	
	public MovingMarkerAnnotationCommand(MarkerAnnotation ma) {
		this.markerAnnotation = ma;
	}
	
	public void redo() {
		// isFree() is read at redo time, not when the command was built, so only the field set
		// that matches the annotation's current mode needs to hold a value.
		if(markerAnnotation.isFree()) {
			markerAnnotation.setCurrentPosition(afterMovePosition, false);	
		} else {
			markerAnnotation.setCurrentSnappedSample(afterMoveSnappedSample, false);
		}
		markerAnnotation.setdxdy(afterDx, afterDy);
	}

	/**
	 * Mirrors redo, but restores the before-move fields.
	 */
	public void undo() {
		if(markerAnnotation.isFree()) {
			markerAnnotation.setCurrentPosition(beforeMovePosition, false);
		} else {
			markerAnnotation.setCurrentSnappedSample(beforeMoveSnappedSample, false);			
		}
		markerAnnotation.setdxdy(beforeDx, beforeDy);
	}
		
	public void setBeforeDxDy(double dx, double dy) {
		this.beforeDx = dx;
		this.beforeDy = dy;
	}

	public void setAfterDxDy(double dx, double dy) {
		this.afterDx = dx;
		this.afterDy = dy;
	}
	
	public void setBeforeMovePosition(Point beforeMovePosition) {
		this.beforeMovePosition = beforeMovePosition;
	}

	public void setAfterMovePosition(Point afterMovePosition) {
		this.afterMovePosition = afterMovePosition;
	}

	public void setBeforeMoveSnappedSample(ISample beforeSnappedSample) {
		this.beforeMoveSnappedSample = beforeSnappedSample;
	}

	public void setAfterMoveSnappedSample(ISample afterSnappedSample) {
		this.afterMoveSnappedSample = afterSnappedSample;
	}

	public String toString() {
		return "Move MarkerAnnotation";
	}
}
