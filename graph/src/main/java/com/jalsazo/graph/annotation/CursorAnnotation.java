package com.jalsazo.graph.annotation;

import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.command.MovingCursorAnnotationCommand;
import com.jalsazo.graph.constant.DefaultPropertyValue;
import com.jalsazo.graph.dataProvider.SampleComparator;
import com.jalsazo.graph.dataProvider.SequencialBufferDataProvider;
import com.jalsazo.graph.listener.ICursorListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.csstudio.swt.xygraph.Preferences;
import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.dataprovider.Sample;
import org.csstudio.swt.xygraph.figures.Trace;
import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

	/**
	 * Cursor Annotation makes accessible methods for getting coordinates of the cursor location,
	 * its closest data point on the displayed traces.
	 *
	 */
	public class CursorAnnotation extends AbstractCustomAnnotation {

		/**
		 * Filled as a side effect by findClosestPoint with the sample matched for each trace.
		 */
		final Map<Trace, ISample> sampleMap;
		private SampleComparator comparator;

		
		
		class Pointer extends Figure {

			class PointerDragger extends MouseMotionListener.Stub
			implements MouseListener {

				private MovingCursorAnnotationCommand command;

				public void mouseDragged(MouseEvent me) {
					// The position follows the mouse, and listeners are told about every drag
					// step.
					CursorAnnotation.this.setCurrentPosition(me.getLocation(), false);
					
					CursorAnnotation.this.pointerDragged  = true;
					
					for (ICursorListener cursorListener : xyGraphExt.getCursorListeners()) {
						cursorListener.cursorUpdated(xyGraphExt);
					}
					
					// The event is consumed so the graph does not also handle this drag.
					me.consume();
				}

				public void mouseDoubleClicked(MouseEvent me) {
				}

				public void mousePressed(MouseEvent me) {
					// The state before the move is captured on press. setCurrentPosition replaces
					// currentPosition rather than mutating it, so the saved point keeps its old
					// coordinates.
					command = new MovingCursorAnnotationCommand(CursorAnnotation.this);
					if(isFree())
						command.setBeforeMovePosition(currentPosition);
					else
						command.setBeforeMoveSnappedSample(currentSnappedSample);
					command.setBeforeDxDy(dx, dy);
					me.consume();
				}

				public void mouseReleased(MouseEvent me) {
					// The state after the move completes the command, which then goes on the
					// graph's undo stack.
					if(isFree())
						command.setAfterMovePosition(currentPosition);
					else
						command.setAfterMoveSnappedSample(currentSnappedSample);
					command.setAfterDxDy(dx, dy);
					xyGraphExt.getOperationsManager().addCommand(command);
				}
			}

			public Pointer() {
				setCursor(Cursors.SIZEE);

				PointerDragger pointerDragger = new PointerDragger();
				addMouseMotionListener(pointerDragger);
				addMouseListener(pointerDragger);
			}

			@Override
			protected void paintClientArea(Graphics graphics) {
				super.paintClientArea(graphics);
				if(Preferences.useAdvancedGraphics()) {
					graphics.setAntialias(SWT.ON);
				}
				// Draws an X inset 5 px on each side. A 20x20 client area leaves a 10x10 square
				// for the diagonals.
				Rectangle r = getClientArea().getCopy().shrink(5, 5);
				graphics.drawLine(r.x, r.y, r.x + r.width, r.y + r.height);
				graphics.drawLine(r.x + r.width, r.y, r.x, r.y + r.height);
			}
		}
		
		public CursorAnnotation(String name, XYGraphExt xyGraphExt){
			super(name, xyGraphExt, xyGraphExt.primaryXAxis, xyGraphExt.primaryYAxis);
			
			setPointer(new Pointer());
			setCursorLineStyle(CursorLineStyle.UP_DOWN);
		
			comparator = new SampleComparator();
			sampleMap = new HashMap<Trace, ISample>();
			// Registration lets axisRevalidated keep the cursor on its data value when either
			// primary axis changes.
			xAxis.addListener(this);
			yAxis.addListener(this);		
		}
		
		public Map<Trace, ISample> getCursorData() {
			// This local map shadows the field. Traces with no sample are left out.
			Map<Trace, ISample> sampleMap = new HashMap<Trace, ISample>();
			List<Trace> traceList = xyGraphExt.getPlotArea().getTraceList();
			for (Trace traceCursor : traceList) {
				ISample sample = getCursorSample(traceCursor);
				if (sample != null)
					sampleMap.put(traceCursor, sample);
			}
			return sampleMap;
		}

		/**
		 * Find closest sample to the cursor from the input trace.
		 * <p>
		 * In case the cursor falls on an empty area (not a data point) of a trace,
		 * the cursor is interpolated between the two neighbouring points.
		 *
		 * @param traceCursor The trace at which we want to get the cursor data point.
		 * @return the {@link ISample} found.
		 */
		public ISample getCursorSample(Trace traceCursor) {
			ISample sample1 = null;
			ISample sample2 = null;
			ISample sample = null;
			
			//The mouse is obtained at 5 pixels from the cursor to get the point
			double xCursorValue = traceCursor.getXAxis().getPositionValue(currentPosition.x+5, false);
			// The x value is taken 5 px right of the cursor, but the closeness checks below use
			// the unshifted cursor x.
			double yCursorValue = traceCursor.getYAxis().getPositionValue(
					currentPosition.y,
					false);
					
			ISample cursorSample = new Sample(xCursorValue, yCursorValue);
			
			// Only works with this provider type; any other provider throws ClassCastException.
			// Its data must be sorted by the comparator for the binary search.
			SequencialBufferDataProvider dataProvider = (SequencialBufferDataProvider) traceCursor.getDataProvider();
			LinkedList<ISample> traceData = dataProvider.getTraceData();

			// We find out if cursor is on data point to the left
			int resultPosition = Collections.binarySearch(traceData, cursorSample, comparator);
		
			// A negative result encodes -(insertionPoint) - 1. For example, -3 becomes insertion
			// point 2.
			if (resultPosition < 0)
				resultPosition = Math.abs(resultPosition) - 1;
		
			if (resultPosition > 0 && dataProvider.getSize() > resultPosition - 1) {
				sample1 = traceData.get(resultPosition - 1);
			}
			// If the insertion point is past the last sample, the method returns null.
			if (dataProvider.getSize() > resultPosition) {
				sample2 = traceData.get(resultPosition);
		
		
				// In case the x of the cursor is not on a data point, we interpolate.
				boolean clossestPointFound = findClosestPoint(currentPosition, traceCursor,sample2);
				if (clossestPointFound)
					sample = sample2;
				else if (!clossestPointFound && sample1 != null) {
					clossestPointFound = findClosestPoint(currentPosition, traceCursor,sample1);
					if (clossestPointFound)
						sample = sample1;
					else
						sample = interpolateSample(sample1, sample2, xCursorValue);
		
				}
			}
			return sample;
		}

		/**
		 * Check whether the sample lies close enough to the cursor on the x axis
		 * and, if so, remember it for the trace.
		 * @param location the location of the cursor.
		 * @param pTrace The trace at which we want to get the point.
		 * @param sample the sample to check.
		 * @return True if the point is found.
		 */
		private boolean findClosestPoint(Point location, Trace pTrace,ISample sample) 
		{
			// Closeness is measured in pixels along x only, with XAXIS_CURSOR_DIFF as the
			// tolerance.
			boolean findPoint = false;
			if (sample != null)
			{
				int xDataPosition = pTrace.getXAxis().getValuePosition(
						sample.getXValue(), false);
		
				if (Math.abs(location.x - xDataPosition) <= DefaultPropertyValue.XAXIS_CURSOR_DIFF) {
					findPoint = true;
					sampleMap.put(pTrace, sample);
				}
			}
			return findPoint;
		}
		
		/** Computes the linearly interpolated sample at the given x value.
		 *
		 * @param sample1
		 * @param sample2
		 * @param xCursorValue
		 * @return the estimated sample for the point.
		 */
		private ISample interpolateSample(ISample sample1, ISample sample2, double xCursorValue) {
			// Interpolated Y = Y1 +((X-X1)*Y2 -(X-X1)*Y1)/(X2-X1)
	
			double interpoledYVale = 0;
	
			if (sample1 == null)
				return null;
	
			// For samples (0, 10) and (10, 30) at x = 2.5 this gives 10 + (75 - 25) / 10 = 15.
			// Equal x values divide by zero and give an infinite or NaN y.
			interpoledYVale = sample1.getYValue() +
			(  ((xCursorValue - sample1.getXValue()) * sample2.getYValue() -
					(xCursorValue - sample1.getXValue()) * sample1.getYValue()) / (sample2.getXValue() - sample1.getXValue()));
	
			// We want to displayed the interpolated value in the x axis.
	
			return new Sample(xCursorValue, interpoledYVale);
		}

	}
