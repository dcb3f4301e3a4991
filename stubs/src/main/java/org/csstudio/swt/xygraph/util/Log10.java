/* Stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves:
 * base-10 logarithm helpers. */
package org.csstudio.swt.xygraph.util;

public class Log10 {
	private Log10() {
	}

	public static double log10(double value) {
		return Math.log10(value);
	}

	/** Inverse of {@link #log10(double)}. */
	public static double pow10(double value) {
		return Math.pow(10, value);
	}
}
