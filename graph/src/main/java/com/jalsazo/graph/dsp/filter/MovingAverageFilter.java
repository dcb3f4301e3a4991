/*
 * Moving average over the last kernelLength Y values, kept in a ring buffer with a running sum.
 * Until the buffer fills, it averages over the samples seen so far. State carries across next and
 * applay calls until reset clears it.
 */
package com.jalsazo.graph.dsp.filter;

import org.csstudio.swt.xygraph.dataprovider.ISample;
import org.csstudio.swt.xygraph.dataprovider.Sample;

public class MovingAverageFilter implements ISignalFilter {

	ISample[] kernel;
	int position=0;
	double sum;
	

	public MovingAverageFilter(int kernelLength) {
		kernel=new ISample[kernelLength];
	}
	
	

	@Override
	public ISample next(ISample sample) {
		ISample first = kernel[position];
		double newValue=0;
		if(first==null){
			sum+=sample.getYValue();
			// Warm-up: position+1 samples are in the sum at this point, so inputs 2 and then 4
			// give 2 and then 3.
			newValue=sum/(position+1);
		}else{
			// Once the buffer is full, the value being overwritten leaves the sum and the new
			// value enters it.
			sum-=first.getYValue();
			sum+=sample.getYValue();
			newValue=sum/kernel.length;
		}

		kernel[position]=sample;
		// Moves the write index on and wraps it to 0 after the last slot.
		position=++position % kernel.length;
		// Keeps the input X and uses the average as Y; the average minus the input Y is passed as
		// the third constructor argument.
		return new Sample(sample.getXValue(),newValue,newValue-sample.getYValue(),0,0,0);
	}

	@Override
	public ISample[] applay(ISample[] signal) {
		ISample[] result=new ISample[signal.length];
		for (int i = 0; i < signal.length; i++) {
			result[i]=next(signal[i]);
		}
		return result;
	}
	
	@Override
	public void reset(){
		position=0;
		sum=0;
		for (int i = 0; i < kernel.length; i++) {
			kernel[i]=null;
		}
	}
}
