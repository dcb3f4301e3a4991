// Part of a stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves.
package org.csstudio.swt.xygraph.undo;

import java.util.ArrayDeque;
import java.util.Deque;

/** The undo/redo stacks of one graph (XYGraph.getOperationsManager()). */
public class OperationsManager {

	private final Deque<IUndoableCommand> undoStack = new ArrayDeque<>();
	private final Deque<IUndoableCommand> redoStack = new ArrayDeque<>();

	/** Records a command that has already been executed; clears the redo stack. */
	public void addCommand(IUndoableCommand command) {
		undoStack.push(command);
		redoStack.clear();
	}

	/** Undoes the last command; does nothing when there is none. */
	public void undo() {
		if (undoStack.isEmpty())
			return;
		IUndoableCommand command = undoStack.pop();
		command.undo();
		redoStack.push(command);
	}

	/** Redoes the last undone command; does nothing when there is none. */
	public void redo() {
		if (redoStack.isEmpty())
			return;
		IUndoableCommand command = redoStack.pop();
		command.redo();
		undoStack.push(command);
	}
}
