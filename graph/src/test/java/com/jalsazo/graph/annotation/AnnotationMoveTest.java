/*
 * Drives an annotation drag the way a user would, by sending raw SWT mouse events to the graph
 * canvas. It then checks that the operations manager can undo and redo the move, first for a
 * cursor and then for a threshold.
 */
package com.jalsazo.graph.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;

/** Dragging a cursor or a threshold with the mouse can be undone and redone. */
class AnnotationMoveTest {

	private final GraphFixture fixture = new GraphFixture();

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	@Test
	void cursorAndThresholdMovesAreUndoable() {
		fixture.graphComponent.addMeasurement("sig", "Sine", "V", -1.5, 1.5);
		CursorAnnotation cursor = new CursorAnnotation("Cursor 1", fixture.graph);
		fixture.graph.addCursorAnnotation(cursor);
		assertMoveIsUndoable(cursor);
		// the threshold starts where the cursor did: the cursor has moved away
		ThresholdAnnotation threshold = new ThresholdAnnotation("Threshold 1", fixture.graph);
		fixture.graph.addThresholdAnnotation(threshold);
		assertMoveIsUndoable(threshold);
	}

	private void assertMoveIsUndoable(AbstractCustomAnnotation annotation) {
		// The pointer figure has no size until the graph has laid it out, and a drag aimed at a
		// zero-sized figure would miss it.
		fixture.waitUntil(() -> annotation.getPointer().getBounds().width > 0);
		// The position is copied so the comparisons still hold if the returned point is changed in
		// place by the drag.
		Point before = annotation.getCurrentPosition().getCopy();
		drag(annotation.getPointer(), 0, 40);
		Point after = annotation.getCurrentPosition().getCopy();
		// The drag is dx 0 and dy 40, so only y changes: a pointer at y 120 must end at y 160.
		assertEquals(before.y + 40, after.y);
		fixture.graph.getOperationsManager().undo();
		assertEquals(before, annotation.getCurrentPosition());
		fixture.graph.getOperationsManager().redo();
		assertEquals(after, annotation.getCurrentPosition());
	}

	/** Presses the pointer, drags it by dx, dy and releases it, through the canvas as a user does. */
	private void drag(IFigure pointer, int dx, int dy) {
		Point start = pointer.getBounds().getCenter();
		// Figure bounds are relative to the figure's parent, while the events are delivered to the
		// canvas, so the centre is converted to absolute canvas coordinates first.
		pointer.translateToAbsolute(start);
		// A move before the press lets the canvas's event dispatcher settle on the pointer as the
		// figure under the mouse.
		mouse(SWT.MouseMove, start.x, start.y, 0);
		mouse(SWT.MouseDown, start.x, start.y, 0);
		// The BUTTON1 state mask marks this move as a drag with the left button held.
		mouse(SWT.MouseMove, start.x + dx, start.y + dy, SWT.BUTTON1);
		mouse(SWT.MouseUp, start.x + dx, start.y + dy, SWT.BUTTON1);
	}

	private void mouse(int type, int x, int y, int stateMask) {
		Event event = new Event();
		event.x = x;
		event.y = y;
		event.stateMask = stateMask;
		event.button = type == SWT.MouseMove ? 0 : 1;
		fixture.graph.getCanvas().notifyListeners(type, event);
	}
}
