package com.jalsazo.graph.util;

import com.jalsazo.graph.extn.TraceExtn;
import com.jalsazo.graph.ui.component.DatalineVerticalLine;

import java.util.ArrayList;
import java.util.List;

import org.csstudio.swt.xygraph.figures.PlotArea;
import org.csstudio.swt.xygraph.figures.Trace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FigurePriorityUtil {
	private static final Logger logger = LoggerFactory.getLogger(FigurePriorityUtil.class);
	
	// Moves the vertical data lines to the end of the child list so they are painted on top.
	public static void makeCursorAsPriority(PlotArea plotArea) {
		List<Object> plotChildren = plotArea.getChildren();
		List<Object> tempPlotChildren = new ArrayList<Object>();
		List<Object> verticalLineChildren = new ArrayList<Object>();
		for (Object child : plotChildren) {
			if (child instanceof DatalineVerticalLine) {
				verticalLineChildren.add(child);
			} else {
				tempPlotChildren.add(child);
			}
		}
		
		// The list from getChildren() is cleared and refilled in place. Each group keeps its
		// original relative order, and children added last are painted last.
		plotArea.getChildren().clear();
		plotArea.getChildren().addAll(tempPlotChildren);
		plotArea.getChildren().addAll(verticalLineChildren);
	}
	
	// Moves the given trace to the end of the child list so it is painted on top.
	public static void makeTriggerAsPriority(Trace trace, PlotArea plotArea) {
		List<Object> plotChildren = plotArea.getChildren();
		List<Object> tempPlotChildren = new ArrayList<Object>();
		for (Object child : plotChildren) {
			// Every child equal to the trace is dropped here, so the trace appears exactly once
			// after the append below.
			if (child instanceof Trace && child.equals(trace)) {
				continue;
			} else {
				tempPlotChildren.add(child);
			}
		}
		plotArea.getChildren().clear();
		plotArea.getChildren().addAll(tempPlotChildren);
		plotArea.getChildren().add(trace);
	}

	// Orders the children as: other figures, then vertical data lines, then traces.
	public static void rearrangeTheTraces(PlotArea area) {
		List<Object> plotChilds = area.getChildren();
		List<Object> traceChild = new ArrayList<Object>();
		List<Object> dataVerticalLineChild = new ArrayList<Object>();
		List<Object> otherChild = new ArrayList<Object>();
		for (Object child : plotChilds) {
			// Only TraceExtn children count as traces here; any other Trace falls into the first
			// group.
			if (child instanceof TraceExtn) {
				traceChild.add(child);
			} else if (child instanceof DatalineVerticalLine) {
				dataVerticalLineChild.add(child);
			} else {
				otherChild.add(child);
			}
		}
		
		// Later groups are painted over earlier ones, so traces end up above the vertical data
		// lines.
		plotChilds.clear();
		plotChilds.addAll(otherChild);
		plotChilds.addAll(dataVerticalLineChild);
		plotChilds.addAll(traceChild);
	}
}
