/*
 * Registers a greater-or-equal 7.0 condition for one live line on the controller from getInstance
 * and listens for flag additions. It then starts the graph, delivers ten samples, waits for three
 * flags and expects three FlagIndicator figures on the plot area. Listeners added to the
 * controller are cleared after the test.
 */
package com.jalsazo.graph.ui.component;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.graphDataLine.DataLine;
import com.jalsazo.graph.ui.component.FlagIndicatorCondition.FlagIndicatorOperator;

/** A condition on a line puts a flag on the plot for each sample that meets it. */
class FlagIndicatorControllerTest {

	private final GraphFixture fixture = new GraphFixture();
	/**
	 * The controller comes from getInstance, so the listener added here is cleared in dispose.
	 */
	private final FlagIndicatorController controller = FlagIndicatorController.getInstance();

	@AfterEach
	void dispose() {
		controller.clearFlagChangeListener();
		fixture.dispose();
	}

	@Test
	void samplesMeetingTheConditionGetFlags() {
		fixture.graphComponent.addMeasurement("sig", "Sine", "V", -1.5, 1.5);
		DataLine line = (DataLine) fixture.graph.getDataLineByID("sig");
		controller.setFlagIndicatorConditions(Map.of(line, Set.of(new FlagIndicatorCondition(7.0, line,
				fixture.display.getSystemColor(SWT.COLOR_RED), FlagIndicatorOperator.GREATER_THAN_EQUAL))));
		List<FlagIndicator> flags = new ArrayList<>();
		// Only additions are counted; removals and clears are ignored.
		controller.addFlagChangeListener(new IFlagIndicatorListener() {
			@Override
			public void addFlagIndicator(FlagIndicator flagIndicator) {
				flags.add(flagIndicator);
			}

			@Override
			public void removeFlagIndicator(FlagIndicator flagIndicator) {
			}

			@Override
			public void clearFlagIndicator() {
			}
		});
		// The controller also listens to the line, the route by which new samples reach the
		// condition check.
		line.addDataLineListener(controller);
		// The graph is started before the samples are delivered.
		fixture.graph.getAction().start();
		// values 0 to 9: 7, 8 and 9 meet the condition
		fixture.deliver("sig", 10);
		fixture.waitUntil(() -> flags.size() == 3);
		// Each flag reported to the listener is expected as a FlagIndicator child of the plot
		// area.
		assertEquals(3, fixture.graph.getPlotArea().getChildren().stream().filter(FlagIndicator.class::isInstance).count());
	}
}
