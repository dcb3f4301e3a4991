/*
 * Base for resamplers that reduce a sample array into a fixed-size SequentialBuffer. For each
 * input, dataCounter grows by the buffer size, and once it reaches the source length the subclass
 * emits a point and subtracts that length. For example, length 1000 and buffer size 100 give one
 * output per 10 inputs. The six-argument resample sets up the state, and the three-argument call
 * then feeds only newly appended samples, reusing that state.
 */
package com.jalsazo.graph.dsp.resampler;

import com.jalsazo.graph.buffer.SequentialBuffer;

import org.csstudio.swt.xygraph.dataprovider.ISample;

public abstract class ASignalResampler implements ISignalResampler {

	protected int dataCounter = 0;
	protected int length = 0;
	protected double samplingInterval;
	protected double extremValue;
	protected ISample lastSample;
	protected double sum = 0;
	protected int count = 0;

	@Override
	public void resample(ISample[] traceData, int startIndex, int length,
			SequentialBuffer<ISample> resampledData, int newBufferSize, double samplingInterval) {
		this.length = length;
		this.samplingInterval = samplingInterval;

		// An empty target or a start index past the end returns before any state or buffer is
		// touched.
		if (newBufferSize == 0) {
			return;
		}
		if (traceData.length <= startIndex) {
			return;
		}

		count = 0;
		sum = 0;
		lastSample = traceData[startIndex];
		extremValue = lastSample.getYValue();

		dataCounter = startIndex % newBufferSize;

		resampledData.setBufferSize(newBufferSize, true);
		resample(traceData, startIndex, resampledData, this.length);
	}

	@Override
	public void resample(ISample[] traceData,
			SequentialBuffer<ISample> resampledData, int incomingDataSize) {
		if (resampledData.getBufferSize() == 0) {
			return;
		}

		// The new samples are taken to be the last incomingDataSize entries of traceData.
		int startIndex = traceData.length - incomingDataSize;
		resample(traceData, startIndex, resampledData,  incomingDataSize);
	}

	protected abstract void resample(ISample[] traceData, int startIndex,
			SequentialBuffer<ISample> resampledData, int count);
}
