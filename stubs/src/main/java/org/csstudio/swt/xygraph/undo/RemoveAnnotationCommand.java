// Part of a stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves.
package org.csstudio.swt.xygraph.undo;

import org.csstudio.swt.xygraph.figures.Annotation;
import org.csstudio.swt.xygraph.figures.XYGraph;

/** Records an annotation that was removed from the graph. */
public class RemoveAnnotationCommand implements IUndoableCommand {

	private final XYGraph xyGraph;
	private final Annotation annotation;

	public RemoveAnnotationCommand(XYGraph xyGraph, Annotation annotation) {
		this.xyGraph = xyGraph;
		this.annotation = annotation;
	}

	@Override
	public void undo() {
		xyGraph.addAnnotation(annotation);
	}

	@Override
	public void redo() {
		xyGraph.removeAnnotation(annotation);
	}

	@Override
	public String toString() {
		return "Remove Annotation";
	}
}
