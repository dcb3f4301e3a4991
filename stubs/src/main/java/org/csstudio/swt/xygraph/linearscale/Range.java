/* Stand-in for the charting library org.csstudio.swt.xygraph, which no registry serves:
 * an immutable value range. */
package org.csstudio.swt.xygraph.linearscale;

/** Immutable range; lower may exceed upper (a reversed range), and the bounds are kept as given. */
public class Range {
	private final double lower;
	private final double upper;

	public Range(double lower, double upper) {
		this.lower = lower;
		this.upper = upper;
	}

	public double getLower() {
		return lower;
	}

	public double getUpper() {
		return upper;
	}

	/** Inclusive test that also works for reversed ranges. */
	public boolean inRange(double value) {
		return value >= Math.min(lower, upper) && value <= Math.max(lower, upper);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Range r && Double.compare(r.lower, lower) == 0 && Double.compare(r.upper, upper) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(lower) * 31 + Double.hashCode(upper);
	}

	@Override
	public String toString() {
		return "Range(" + lower + ", " + upper + ")";
	}
}
