/*
 * Emits the mean of the Y values gathered since the last output, stamped with the X of the last
 * sample. A NaN Y is replaced by the previous sample's Y, so gaps repeat the last value.
 */
package com.jalsazo.graph.dsp.resampler;

import com.jalsazo.graph.buffer.SequentialBuffer;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.dataprovider.Sample;

public class AverageResampler extends ASignalResampler {

	@Override
	protected void resample(ISample[] traceData, int startIndex, SequentialBuffer<ISample> resampledData, int counter) {

		int newBufferSize =resampledData.getBufferSize();
		// Example: with buffer size 100 and length 300, the counter reaches 300 on every third
		// input, so the inputs 1, 2 and 6 emit 3.
		for (int i = 0; i < counter; i++) {
			int index=i+startIndex;
			if (index < traceData.length) {
				ISample sample=traceData[index];
				if(!Double.isNaN(sample.getYValue())){
					lastSample = sample;
				}else{
					lastSample = new Sample(sample.getXValue(),lastSample.getYValue());
				}
				sum+=lastSample.getYValue();
				count++;
			}
			dataCounter += newBufferSize;
			if (dataCounter >= length) {
				// Past the end of the array the counter still advances, but nothing is emitted.
				if (index < traceData.length) {
					if(count==0){
						count=1;
					}
					lastSample=new Sample(lastSample.getXValue(),sum/count);
					count=0;
					sum=0;
					// When the buffer is full, the oldest point is dropped first so the size stays
					// at the buffer size.
					if(resampledData.size()==resampledData.getBufferSize()){
						resampledData.remove(resampledData.getFirst());
					}
					resampledData.add( lastSample);
				}
				dataCounter -= length;
			}
		}
	}

}
