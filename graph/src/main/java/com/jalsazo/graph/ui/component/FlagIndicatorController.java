/*
 * Turns incoming data-line samples into flag markers: as samples arrive for a data line, every
 * condition registered for that line in the shared map is tested against each sample's Y value,
 * and each match adds a FlagIndicator to the line's plot area. Figure changes run on the SWT UI
 * thread, either directly or queued with asyncExec when called from another thread. After each
 * add, remove or clear, registered IFlagIndicatorListener objects are notified. A single lazily
 * created instance holds the condition map and the listener list.
 */
package com.jalsazo.graph.ui.component;

import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.listener.IDataLineListener;
import com.jalsazo.graph.util.GraphUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.figures.XYGraph;
import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Controller class responsible for generating the Flag indicator using
 * FlagIndicatorCondition.
 * 
 * 
 */
public class FlagIndicatorController implements IDataLineListener {
	
	/**
	 * Registered observers; each notification iterates a copy, so listeners may add or remove
	 * themselves during the callback.
	 */
	private List<IFlagIndicatorListener> flagChangeListener = new ArrayList<IFlagIndicatorListener>();
	
	private static FlagIndicatorController flagIndicatorController;

	/**
	 * Conditions keyed by data line; addSample looks up the set for the line that reported the
	 * sample.
	 */
	private Map<IDataLine, Set<FlagIndicatorCondition>> flagIndicatorConditions = new HashMap<IDataLine, Set<FlagIndicatorCondition>>();
	
	/**
	 * Gets the instance of flag indicator controller. this class is singleton
	 * class.
	 * 
	 * @return FlagIndicatorController
	 */
	public static FlagIndicatorController getInstance() {
		if (flagIndicatorController == null) {
			flagIndicatorController = new FlagIndicatorController();
		}
		return flagIndicatorController;
	}
	
	/**
	 * Gets the flag indicator conditions.
	 * 
	 * @return Map<IDataLine, Set<FlagIndicatorCondition>>
	 */
	public Map<IDataLine, Set<FlagIndicatorCondition>> getFlagIndicatorConditions() {
		// Returns the live map, so callers register conditions by putting sets into it directly.
		return flagIndicatorConditions;
	}

	/**
	 * Sets the flag indicator conditions.
	 * 
	 * @param flagIndicatorConditions
	 *            Map<IDataLine, Set<FlagIndicatorCondition>>
	 */
	public void setFlagIndicatorConditions(
			Map<IDataLine, Set<FlagIndicatorCondition>> flagIndicatorConditions) {
		this.flagIndicatorConditions = flagIndicatorConditions;
	}

	/**
	 * Adds a flag indicator figure for the sample, on the UI thread.
	 * 
	 * @param sample
	 *            ISample.
	 * @param trace
	 *            Trace of the sample.
	 * @param parent
	 *            Parent Figure (Plot Area).
	 * @param flagColor
	 *            Generated Flag Color.
	 */
	public void createFlagIndicator(final ISample sample,
			final Trace trace, final IFigure parent, final Color flagColor) {
		// Display.getCurrent is null off the UI thread; the work is then queued on the default
		// display and runs later, so the call returns before the flag exists.
		Display display = Display.getCurrent();
		if(display==null){
			display = Display.getDefault();
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					addFlagIndicatorFigure(sample, trace, parent, flagColor);
				}
			});
		}else{
			addFlagIndicatorFigure(sample, trace, parent, flagColor);
		}
	}
	
	private void addFlagIndicatorFigure(ISample sample, Trace trace,
			IFigure parent, Color flagColor) {
		// The parent is the plot area, whose parent is the graph that positions the flag.
		FlagIndicator flagIndicator = new FlagIndicator((XYGraph) parent.getParent(),
				GraphUtil.getImageFromPath("icons/Trigger_Flag.ico"), flagColor, (long) sample.getXValue());
		// The flag time above is the sample X value cast to long, so 12.9 becomes 12; the flag is
		// sized to the plot area before the repaint.
		parent.add(flagIndicator);
		flagIndicator.setBounds(parent.getClientArea());
		parent.repaint();
		// Listeners are notified only after the figure is in the plot area and a repaint is
		// requested.
		CopyOnWriteArrayList<IFlagIndicatorListener> tempListenter = new CopyOnWriteArrayList<IFlagIndicatorListener>();
		tempListenter.addAll(flagChangeListener);
		for (IFlagIndicatorListener listener : tempListenter) {
			listener.addFlagIndicator(flagIndicator);
		}
	}
	
	/**
	 * Removes the specified flag indicator from the parent figure.
	 * @param flagIndicator
	 * @param parent
	 */
	public void removeFlagIndicator( final FlagIndicator flagIndicator,final IFigure parent){
		Display display = Display.getCurrent();
		if(display==null){
			display = Display.getDefault();
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					removeFlagIndicatorFigure(flagIndicator,parent);
					
				}
				
				
			});
		}else{
			removeFlagIndicatorFigure(flagIndicator,parent);
		}
	}
	
	private void removeFlagIndicatorFigure(FlagIndicator flagIndicator,
			IFigure parent) {
		// Listeners are told of the removal even when the figure was not a child of this parent.
		if(parent.getChildren().contains(flagIndicator) ) {
			parent.remove(flagIndicator);
			parent.repaint();
		}
			CopyOnWriteArrayList<IFlagIndicatorListener> tempListenter = new CopyOnWriteArrayList<IFlagIndicatorListener>();
			tempListenter.addAll(flagChangeListener);
			for (IFlagIndicatorListener listener : tempListenter) {
				listener.removeFlagIndicator(flagIndicator);
			}
	}
	
	/**
	 * Clears all the Flag indicators from plot area.
	 * @param parent
	 */
	public void clearFlagIndicators(final IFigure parent){
		Display display = Display.getCurrent();
		if(display==null){
			display = Display.getDefault();
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					clearFlagIndicatorsFigure(parent);
				}
			});
		}else{
			clearFlagIndicatorsFigure(parent);
		}
	}

	private void clearFlagIndicatorsFigure(final IFigure parent){
		// Children are copied first because removing from the parent while iterating its own child
		// list would change that list underneath the loop.
		List<?> children=parent.getChildren();
		List<Object> copyList = new CopyOnWriteArrayList<Object>();
		copyList.addAll(children);
		for (Object figureObj : copyList) {
			if(figureObj instanceof FlagIndicator){
				FlagIndicator flagIndicator=(FlagIndicator)figureObj;
				parent.remove(flagIndicator);
			}
		}
		parent.repaint();
		CopyOnWriteArrayList<IFlagIndicatorListener> tempListenter = new CopyOnWriteArrayList<IFlagIndicatorListener>();
		tempListenter.addAll(flagChangeListener);
		for (IFlagIndicatorListener listener : tempListenter) {
			listener.clearFlagIndicator();
		}
	}
	/**
	 * Adds the flag indicator listener.
	 * 
	 * @param pFlagChangeListener
	 *            the flag change listener
	 */
	public void addFlagChangeListener(
			IFlagIndicatorListener pFlagChangeListener) {
		flagChangeListener.add(pFlagChangeListener);
	}

	/**
	 * Removes the flag indicator listener.
	 * 
	 * @param pFlagChangeListener
	 *            the flag change listener
	 */
	public void removeFlagChangeListener(
			IFlagIndicatorListener pFlagChangeListener) {
		flagChangeListener.remove(pFlagChangeListener);
	}
	
	/**
	 * Removes all the flag indicator listener.
	 * 
	 */
	public void clearFlagChangeListener() {
		flagChangeListener.clear();
	}
	
	@Override
	public void addSample(ISample sample, IDataLine dataLine) {
		// Every data line that reports samples needs an entry in the map, because the set is
		// iterated without a null check.
		Set<FlagIndicatorCondition> set = getFlagIndicatorConditions().get(
				dataLine);
		for (FlagIndicatorCondition lConditions : set) {
			createFlagIndicators(lConditions, sample, dataLine);
		}
	}

	/**
	 * Sample and line removal events are ignored here; flags leave the plot only through
	 * removeFlagIndicator or clearFlagIndicators.
	 */
	@Override
	public void removeSample(ISample sample) {

	}

	@Override
	public void removeSample(List<ISample> samples) {

	}

	@Override
	public void clearScreen() {

	}

	@Override
	public void removeDataLine() {

	}

	@Override
	public void clearSamples() {

	}

	@Override
	public void addSample(List<ISample> samples, IDataLine dataLine) {
		Set<FlagIndicatorCondition> set = getFlagIndicatorConditions().get(
				dataLine);
		// Conditions form the outer loop, so a sample matching two conditions gets two flags, each
		// in its own condition's colour.
		for (FlagIndicatorCondition lConditions : set) {
			for (ISample sample : samples) {
				createFlagIndicators(lConditions, sample, dataLine);
			}
		}
	}
	
	private void createFlagIndicators(
			FlagIndicatorCondition lConditions, ISample sample,
			IDataLine dataLine) {
		// The Double threshold is unboxed for each comparison, so it must not be null. With
		// threshold 5.0, a sample at Y=5.0 is flagged by GREATER_THAN_EQUAL and LESS_THAN_EQUAL
		// but not by GREATER_THAN or LESS_THAN.
		Double value = lConditions.getValue();
		switch (lConditions.getFlagIndicatorOperator()) {
		case GREATER_THAN:
			if (sample.getYValue() > value) {
				createFlagIndicator(sample, dataLine.getTrace(), dataLine
						.getXyGraph().getPlotArea(), lConditions.getColor());
			}
			break;
		case LESS_THAN:
			if (sample.getYValue() < value) {
				createFlagIndicator(sample, dataLine.getTrace(), dataLine
						.getXyGraph().getPlotArea(), lConditions.getColor());
			}
			break;
		case GREATER_THAN_EQUAL:
			if (sample.getYValue() >= value) {
				createFlagIndicator(sample, dataLine.getTrace(), dataLine
						.getXyGraph().getPlotArea(), lConditions.getColor());
			}
			break;
		case LESS_THAN_EQUAL:
			if (sample.getYValue() <= value) {
				createFlagIndicator(sample, dataLine.getTrace(), dataLine
						.getXyGraph().getPlotArea(), lConditions.getColor());
			}
			break;
		default:
			break;
		}
	}
}
