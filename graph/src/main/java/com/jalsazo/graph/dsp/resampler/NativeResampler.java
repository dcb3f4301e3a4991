/*
 * Keeps a subset of the original samples unchanged, chosen by the shared counter. For example,
 * length 10 and buffer size 5 keep every second sample.
 */
package com.jalsazo.graph.dsp.resampler;

import com.jalsazo.graph.buffer.SequentialBuffer;

import org.csstudio.swt.xygraph.dataprovider.ISample;

public class NativeResampler extends ASignalResampler {

	@Override
	protected void resample(ISample[] traceData, int startIndex,
			SequentialBuffer<ISample> resampledData, int count) {
		int sourceSize = length;
		int targetSize = resampledData.getBufferSize();
		int index = startIndex;
		for (int i = 0; i < count; i++) {
			// Stops at the end of the array without advancing the counter any further.
			if (index >= traceData.length) {
				return;
			}
			dataCounter += targetSize;
			if (dataCounter >= sourceSize) {
				if (resampledData.size() >= targetSize) {
					resampledData.removeFirst();
				}
				resampledData.add(traceData[index]);
				dataCounter -= sourceSize;
			}
			index++;
		}
	}

}
