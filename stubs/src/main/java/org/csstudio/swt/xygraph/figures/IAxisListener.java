/* Stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves:
 * listener for changes of an Axis. */
package org.csstudio.swt.xygraph.figures;

import org.csstudio.swt.xygraph.linearscale.Range;
import org.eclipse.swt.graphics.Color;

public interface IAxisListener {
	/** The axis has been laid out again (bounds or range changed): pixel positions may have moved. */
	void axisRevalidated(Axis axis);

	void axisRangeChanged(Axis axis, Range oldRange, Range newRange);

	void axisForegroundColorChanged(Axis axis, Color oldColor, Color newColor);

	void axisTitleChanged(Axis axis, String oldTitle, String newTitle);

	void axisAutoScaleChanged(Axis axis, boolean oldAutoScale, boolean newAutoScale);

	void axisLogScaleChanged(Axis axis, boolean old, boolean logScale);
}
