/*
 * Names the four reduction strategies: pick, average, maximum and minimum.
 */
package com.jalsazo.graph.dsp.resampler;

public enum ResamplerMode{
	NATIVE,
	AVERAGE,
	MAX,
	MIN
}
