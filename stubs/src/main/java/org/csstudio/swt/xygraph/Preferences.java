/* Stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves:
 * whether advanced (anti-aliased) graphics can be used. */
package org.csstudio.swt.xygraph;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class Preferences {
	private static Boolean advancedGraphics;

	private Preferences() {
	}

	/** True when the platform's GC supports advanced graphics (anti-aliasing); probed once on the UI thread. */
	public static synchronized boolean useAdvancedGraphics() {
		if (advancedGraphics == null) {
			try {
				Image image = new Image(Display.getDefault(), 1, 1);
				GC gc = new GC(image);
				try {
					gc.setAdvanced(true);
					advancedGraphics = gc.getAdvanced();
				} finally {
					gc.dispose();
					image.dispose();
				}
			} catch (SWTException e) {
				return false; // not on the UI thread: answer no, probe again next time
			}
		}
		return advancedGraphics;
	}
}
