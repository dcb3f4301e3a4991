// Part of a stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves.
package org.csstudio.swt.xygraph.undo;

/** An already executed change that can be undone and redone. */
public interface IUndoableCommand {

	/** Restores the state before the change. */
	void undo();

	/** Re-applies the change. */
	void redo();
}
