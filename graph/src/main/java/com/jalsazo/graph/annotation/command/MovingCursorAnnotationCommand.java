/*
 * Replays one recorded move of a CursorAnnotation. Undo applies the before values and redo the
 * after values, each as a position or a snapped sample depending on what isFree reports at that
 * moment, followed by the (dx, dy) pair. The command holds the point and sample objects it is
 * given, not copies of them.
 */
package com.jalsazo.graph.annotation.command;

import com.jalsazo.graph.annotation.CursorAnnotation;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.undo.IUndoableCommand;
import org.eclipse.draw2d.geometry.Point;

/**
 * Command for undo/redo support while moving CursorAnnotation
 */
public class MovingCursorAnnotationCommand implements IUndoableCommand {

	private CursorAnnotation cursorAnnotation;
	private Point beforeMovePosition;
	private Point afterMovePosition;
	private ISample beforeMoveSnappedSample;
	private ISample afterMoveSnappedSample;	
	private double beforeDx, beforeDy, afterDx, afterDy;
	
	/**
	 * The before and after values stay null or 0 until their setters are called, and undo and redo
	 * apply whatever was set.
	 */
	public MovingCursorAnnotationCommand(CursorAnnotation ca) {
		// The annotation is fixed for the command's lifetime, and every replay targets it.
		this.cursorAnnotation = ca;
	}
	
	public void redo() {
		// isFree() is read when redo runs, so only the position or only the snapped sample
		// recorded for that state is applied.
		if(cursorAnnotation.isFree())
			cursorAnnotation.setCurrentPosition(afterMovePosition, false);
		else
			cursorAnnotation.setCurrentSnappedSample(afterMoveSnappedSample, false);
		// The offset is applied after the position or sample in both branches, so redo and undo
		// restore it whichever mode was used.
		cursorAnnotation.setdxdy(afterDx, afterDy);
	}

	public void undo() {
		if(cursorAnnotation.isFree())
			cursorAnnotation.setCurrentPosition(beforeMovePosition, false);
		else
			cursorAnnotation.setCurrentSnappedSample(beforeMoveSnappedSample, false);
		// Same order as redo: the position or sample first, then the offset.
		cursorAnnotation.setdxdy(beforeDx, beforeDy);
	}
		
	public void setBeforeDxDy(double dx, double dy) {
		this.beforeDx = dx;
		this.beforeDy = dy;
	}

	public void setAfterDxDy(double dx, double dy) {
		this.afterDx = dx;
		this.afterDy = dy;
	}
	
	/**
	 * Read only when isFree is true at the time of undo or redo; the snapped-sample setters cover
	 * the other case.
	 */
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
		return "Move CursorAnnotation";
	}
}
