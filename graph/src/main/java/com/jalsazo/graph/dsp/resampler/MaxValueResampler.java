/*
 * At each output step, writes the largest Y seen since the previous output at the current sample's
 * X. The maximum then restarts from the current sample's Y, and NaN values are skipped.
 */
package com.jalsazo.graph.dsp.resampler;

import com.jalsazo.graph.buffer.SequentialBuffer;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.dataprovider.Sample;

public class MaxValueResampler extends ASignalResampler {

	@Override
	protected void resample(ISample[] traceData, int startIndex, SequentialBuffer<ISample> resampledData, int count) {

		int newBufferSize = resampledData.getBufferSize();
		for (int i = 0; i < count; i++) {
			int index=i+startIndex;
			// Example: with length 3 and buffer size 1, the inputs 5, 9 and 2 emit 9 at the third
			// X, and the maximum restarts at 2.
			dataCounter += newBufferSize;
			if (dataCounter >= length) {
				if (index < traceData.length) {
					ISample sample = traceData[index];
					if(resampledData.size()==resampledData.getBufferSize()){
						resampledData.remove(resampledData.getFirst());
					}
					resampledData.add(new Sample(sample.getXValue(), extremValue));
					if (!Double.isNaN(sample.getYValue())) {
						extremValue = sample.getYValue();
					}
				}
				dataCounter -= length;
			} else {
				if (index < traceData.length) {
					ISample sample = traceData[index];
					if (!Double.isNaN(sample.getYValue())) {
						extremValue = Math.max(extremValue, sample.getYValue());
					}
				}
			}
		}
	}

}
