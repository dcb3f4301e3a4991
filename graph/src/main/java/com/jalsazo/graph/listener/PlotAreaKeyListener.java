/*
 * Pans the graph with the arrow keys: up and down shift every y axis, left and right shift every x
 * axis, each by the data span that covers axisMovePixels screen pixels on that axis. Key presses
 * are ignored while the action handler is in the START state.
 */
package com.jalsazo.graph.listener;

import com.jalsazo.graph.action.IActionHandler;
import com.jalsazo.graph.constant.GraphActionState;

import java.util.List;

import org.csstudio.swt.xygraph.figures.Axis;
import org.csstudio.swt.xygraph.figures.XYGraph;
import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.draw2d.KeyEvent;
import org.eclipse.draw2d.KeyListener;
import org.eclipse.swt.SWT;

public class PlotAreaKeyListener implements KeyListener{

	private XYGraph xyGraph ;
	private IActionHandler actionHandler;
	/**
	 * Pan distance in screen pixels per key press, 5 by default and changeable at runtime.
	 */
	private int axisMovePixels = 5;

	public PlotAreaKeyListener(final XYGraph xyGraph, IActionHandler actionHandler) {
		this.xyGraph = xyGraph;
		this.actionHandler = actionHandler;
	}

	public void keyPressed(KeyEvent ke) {
		// Any state other than START enables panning; keys other than the four arrows fall through
		// to the default and do nothing.
		if(actionHandler.getCurrentState() != GraphActionState.START){
			switch (ke.keycode) {
			case SWT.ARROW_UP:
				performUPKeyOperation();
				break;
			case SWT.ARROW_DOWN:
				performDownKeyOperation();
				break;
			case SWT.ARROW_LEFT:
				performLeftKeyOperation();
				break;
			case SWT.ARROW_RIGHT:
				performRightKeyOperation();
				break;
			default:
				break;
			}
		}
	}

	public void keyReleased(KeyEvent ke) {
	}

	public void performUPKeyOperation() {
		List<Axis> axes = xyGraph.getYAxisList();
		for (Axis axis : axes) {
			double step = axisStep(axis);
			// Lower and upper bounds move by the same step, so the visible span, and with it the
			// zoom level, is kept.
			axis.setRange(axis.getRange().getLower() + step, axis.getRange().getUpper() +step);
		}
	}
	
	public void performDownKeyOperation() {
		List<Axis> axes = xyGraph.getYAxisList();
		for (Axis axis : axes) {
			double step = axisStep(axis);
			axis.setRange(axis.getRange().getLower() - step, axis.getRange().getUpper() -step);
		}
	}

	public void performLeftKeyOperation() {
		List<Axis> axes = xyGraph.getXAxisList();
		for (Axis axis : axes) {
			double step = axisStep(axis);
			axis.setRange(axis.getRange().getLower() - step, axis.getRange().getUpper() -step);
		}
	}
	
	public void performRightKeyOperation() {
		List<Axis> axes = xyGraph.getXAxisList();
		for (Axis axis : axes) {
			double step = axisStep(axis);
			axis.setRange(axis.getRange().getLower() + step, axis.getRange().getUpper() +step);
		}
	}

	/**
	 * Converts pixels to data units as span divided by axis length in pixels, times
	 * axisMovePixels, computed per axis. Example: a range of 0 to 100 on a 500 pixel axis with 5
	 * pixels gives 100 / 500 * 5 = 1.0, so one up press turns 0..100 into 1..101.
	 */
	private double axisStep(Axis axis) {
		int length = axis.getLength();
		Range range = axis.getRange();
		double upperValue = range.getUpper();
		double lowerValue = range.getLower();
		return ((upperValue - lowerValue) / length) * axisMovePixels;
	}

	public int getAxisMovePixels() {
		return axisMovePixels;
	}

	public void setAxisMovePixels(int axisMovePixels) {
		this.axisMovePixels = axisMovePixels;
	}

}
