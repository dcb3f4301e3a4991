/*
 * Contract for reducing a sample array into a fixed-size buffer: one call sets up and fills from a
 * start index, and the other appends newly arrived samples.
 */
package com.jalsazo.graph.dsp.resampler;

import com.jalsazo.graph.buffer.SequentialBuffer;

import org.csstudio.swt.xygraph.dataprovider.ISample;

public interface ISignalResampler {

	void resample(ISample[] traceData, int startIndex, int length, 
			SequentialBuffer<ISample> resampledData,int newBufferSize,double samplingInterval);
	
	void resample(ISample[] traceData, 
			SequentialBuffer<ISample> resampledData, int incomingDataSize);

}
