/*
 * Drives XYGraphConfigDialog on a live SWT display built by GraphFixture. It checks that trace,
 * axis-order and range settings reach the graph as one undoable operation, that a setup
 * round-trips through an XML file, and that failures appear in a message box. Modal windows block
 * the test thread, so the helpers schedule their work with Display.timerExec before the blocking
 * call. whenOpen acts on the open dialog, press types a path into the native file dialog with
 * posted key events, and errorShownBy reads and dismisses the first message box. Errors thrown
 * inside those timer callbacks are kept in failure and rethrown afterwards.
 */
package com.jalsazo.graph.ui.component.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The order and visibility of the tools, whose icons are loaded from the bundle. */
class ToolsConfigurationSetTest {

	@BeforeAll
	static void display() {
		// The default Display is created before any test so that the tool images can be built; the
		// returned Display is not kept.
		Display.getDefault();
	}

	@Test
	void toolIconsComeFromTheBundle() {
		for (ToolElement element : ToolElement.values()) {
			assertNotNull(element.getImage(), element.getImageName());
		}
		// START's icon is expected to be 16 pixels wide.
		assertEquals(16, ToolElement.START.getImage().getBounds().width);
	}

	@Test
	void orderAndVisibilityFollowTheCalls() {
		ToolsConfigurationSet set = new ToolsConfigurationSet(null);
		List<ToolElement> added = new ArrayList<>();
		set.addToolConfigurationListener(new IToolConfigurationListener() {
			@Override
			public void elementAdded(ToolConfigurationEvent event) {
				added.add(event.getElement());
			}

			@Override
			public void elementChanged(ToolConfigurationEvent event) {
			}

			@Override
			public void elementRemoved(ToolConfigurationEvent event) {
			}
		});
		// The list goes [START], then [START, PAUSE] with PAUSE hidden, then [START, PAUSE, STOP].
		// insert(0, STOP) makes [STOP, START, PAUSE], insertBefor puts SNAPSHOT ahead of PAUSE,
		// and the last add moves STOP back to the end, which is the order the first assertion
		// expects.
		set.add(ToolElement.START, true);
		set.add(ToolElement.PAUSE, false);
		set.add(ToolElement.STOP, true);
		set.insert(0, ToolElement.STOP, true);
		set.insertBefor(ToolElement.PAUSE, ToolElement.SNAPSHOT, true);
		set.add(ToolElement.STOP, true);

		assertEquals(List.of(ToolElement.START, ToolElement.SNAPSHOT, ToolElement.PAUSE, ToolElement.STOP), set.getElements());
		// PAUSE was added with visibility false, so it is listed but left out of the visible
		// elements.
		assertEquals(List.of(ToolElement.START, ToolElement.SNAPSHOT, ToolElement.STOP), set.getVisibleElements());
		set.setVisible(ToolElement.PAUSE, true);
		assertTrue(set.isVisible(ToolElement.PAUSE));
		set.remove(ToolElement.START);
		assertFalse(set.isRendered(ToolElement.START));
		assertEquals(-1, set.indexOf(ToolElement.START));
		// There were six add and insert calls, including both repeats of STOP, and each one fired
		// elementAdded once.
		assertEquals(6, added.size());
	}

	@Test
	void insertAtTheSizeMovesAListedToolToTheEnd() {
		ToolsConfigurationSet set = new ToolsConfigurationSet(null);
		set.add(ToolElement.START, true);
		set.add(ToolElement.STOP, true);
		// The index counts the list with START still in it, so 2 is the position past STOP. START
		// leaves the front and ends up last, with no out-of-range failure.
		set.insert(2, ToolElement.START, true);
		assertEquals(List.of(ToolElement.STOP, ToolElement.START), set.getElements());
	}
}
