/*
 * Feeds a dense static line into the graph and switches the resampler through toolbar items built
 * from a caller-made tool set, plus once through setResamplerMode directly. Each mode is
 * recognised by the y values that survive decimation. The samples alternate between 0 and 10, so
 * max keeps only 10, min keeps only 0, native keeps both and average lands in between.
 */
package com.jalsazo.graph.dataProvider;

import static com.jalsazo.graph.ui.component.configuration.ToolElement.*;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.dataprovider.Sample;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.dsp.resampler.ResamplerMode;
import com.jalsazo.graph.ui.component.GraphToolbarFactory;
import com.jalsazo.graph.ui.component.configuration.DefaultToolBarConfigurationListener;
import com.jalsazo.graph.ui.component.configuration.ToolsConfigurationSet;

/** The resampling tools (on a toolbar of the caller's own tool set) decimate dense data. */
class ResamplingModeTest {

	private final GraphFixture fixture = new GraphFixture();
	/**
	 * Assigned by the test once the imported line exists; waitUntilDrawn reads it.
	 */
	private SequencialBufferDataProvider provider;

	@AfterEach
	void dispose() {
		fixture.dispose();
	}

	/** Waits until the values drawn are fewer than half the data and are just the given ones. */
	private void waitUntilDrawn(Double... values) {
		fixture.waitUntil(() -> {
			List<ISample> drawn = provider.getTraceData();
			// Fewer than half the samples drawn proves decimation took place, and the set
			// comparison ignores how often each value appears.
			return drawn.size() < provider.getTrueData().size() / 2
					&& drawn.stream().map(ISample::getYValue).collect(Collectors.toSet()).equals(Set.of(values));
		});
	}

	@Test
	void modesPickTheMaximumAverageMinimumOrRawSamples() {
		List<ISample> samples = new ArrayList<>();
		for (int i = 0; i < 4000; i++) {
			// x runs from 1000 in steps of 200 over 4000 samples, and i % 2 * 10 gives y 0, 10, 0,
			// 10 and so on.
			samples.add(new Sample(1000 + i * 200, i % 2 * 10));
		}
		fixture.graph.getAction().importManually("/tmp/dense.csv", null, "V", "dense", null, null, samples);
		provider = fixture.graph.getDataLineByID("dense").getGraphDataProvider();
		ToolBar bar = new ToolBar(fixture.shell, SWT.FLAT);
		ToolsConfigurationSet set = new ToolsConfigurationSet(bar);
		set.addToolConfigurationListener(
				new DefaultToolBarConfigurationListener(new GraphToolbarFactory(fixture.graphComponent)));
		// The toolbar items follow the order of adding: index 0 native, 1 average, 2 maximum.
		set.add(RESAMPLENATIVE, true);
		set.add(RESAMPLEAVERAGE, true);
		set.add(RESAMPLEMAXVALUE, true);

		// Before any tool is chosen, only 10.0 is drawn, the same as after the max tool is chosen
		// below.
		waitUntilDrawn(10.0);
		bar.getItem(1).notifyListeners(SWT.Selection, new Event());
		// An average of alternating 0s and 10s lies near 5, hence the open bound from 3 to 7
		// instead of an exact value.
		fixture.waitUntil(() -> provider.getTraceData().stream().allMatch(s -> s.getYValue() > 3 && s.getYValue() < 7));
		fixture.graph.setResamplerMode(ResamplerMode.MIN);
		waitUntilDrawn(0.0);
		bar.getItem(0).notifyListeners(SWT.Selection, new Event());
		// Native resampling keeps raw samples, so both values appear while still fewer than half
		// are drawn.
		waitUntilDrawn(0.0, 10.0);
		bar.getItem(2).notifyListeners(SWT.Selection, new Event());
		waitUntilDrawn(10.0);
	}
}
