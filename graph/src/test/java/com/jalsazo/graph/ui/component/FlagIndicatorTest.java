/*
 * Works on the FlagIndicator figures placed on the plot area. One test adds, removes and clears
 * plain and trigger flags and checks which flag times remain, in order. The other adds a flag,
 * attaches a FlagMouseListener and waits for a repaint to run its updateRectangle. It then clicks
 * beside the flag icon and on it, expecting exactly one click to reach the listener.
 */
package com.jalsazo.graph.ui.component;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.MouseEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.listener.FlagMouseListener;

/** Flag and trigger indicators. */
class FlagIndicatorTest {

	private final GraphFixture fixture = new GraphFixture();
	private final XYGraphExt graph = fixture.graph;

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	private List<FlagIndicator> flags() {
		// The plot area's flag children, in child order.
		List<FlagIndicator> flags = new ArrayList<>();
		for (Object child : graph.getPlotArea().getChildren()) {
			if (child instanceof FlagIndicator) {
				flags.add((FlagIndicator) child);
			}
		}
		return flags;
	}

	private List<Long> flagTimes() {
		return flags().stream().map(flag -> flag.flagTime).toList();
	}

	@Test
	void flagsAreAddedOncePerTimeAndTheTriggerFlagOnce() {
		// A repeated time adds no second flag, and a second trigger flag is ignored while one
		// exists; clearing removes the trigger flag while plain flags stay.
		graph.addFlag(40);
		graph.addFlag(40);
		graph.addFlag(60);
		assertEquals(List.of(40L, 60L), flagTimes());
		graph.removeFlag(40);
		graph.addTriggerFlag(10);
		graph.addTriggerFlag(20);
		assertEquals(List.of(60L, 10L), flagTimes());
		graph.clearTriggerFlag();
		assertEquals(List.of(60L), flagTimes());
	}

	private void click(int x, int y) {
		// Move, press and release at one point; button 0 for the move and 1 for press and release,
		// with no state mask.
		for (int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
			Event e = new Event();
			e.x = x;
			e.y = y;
			e.button = type == SWT.MouseMove ? 0 : 1;
			graph.getCanvas().notifyListeners(type, e);
		}
	}

	@Test
	void aClickOnTheFlagIconReachesItsListener() {
		graph.addFlag(50);
		List<MouseEvent> clicks = new ArrayList<>();
		// An array so the anonymous listener can set it; the override calls super first so the
		// rectangle is still recorded.
		boolean[] painted = { false };
		flags().get(0).addMouseListener(new FlagMouseListener() {
			public void mouseClicked(MouseEvent event) {
				clicks.add(event);
			}

			public void updateRectangle(int x, int y, int width, int height) {
				super.updateRectangle(x, y, width, height);
				painted[0] = true;
			}
		});
		graph.getPlotArea().repaint();
		// Clicks are sent only after updateRectangle has run following the repaint.
		fixture.waitUntil(() -> painted[0]);
		// x is the flag's pixel and top the pixel of the y range's upper end.
		int x = graph.primaryXAxis.getValuePosition(50, false);
		int top = graph.primaryYAxis.getValuePosition(graph.primaryYAxis.getRange().getUpper(), false);
		// 40 px right and 100 px below the top misses the icon; 2 px below the top at the flag's x
		// hits it once.
		click(x + 40, top + 100);
		assertEquals(0, clicks.size());
		click(x, top + 2);
		assertEquals(1, clicks.size());
	}
}
