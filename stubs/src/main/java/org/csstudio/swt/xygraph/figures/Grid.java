/* Stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves:
 * the grid figure type, which the project only names (Axis.setGrid); it has no members of its own. */
package org.csstudio.swt.xygraph.figures;

import org.eclipse.draw2d.Figure;

/**
 * Draws nothing in this stub; the library's Grid draws lines at its axis' ticks.
 */
public class Grid extends Figure {
}
