/*
 * Callback contract for changes to a data line's samples, one sample or a list at a time, plus
 * clearing the screen or the samples and removing the data line.
 */
package com.jalsazo.graph.listener;

import com.jalsazo.graph.graphDataLine.IDataLine;

import java.util.List;

import org.csstudio.swt.xygraph.dataprovider.ISample;

public interface IDataLineListener {
	public void addSample(final ISample swtSample,final IDataLine dataLine);
	public void addSample(List<ISample> swtSamples,final IDataLine dataLine);
	public void removeSample(final ISample swtSample);
	public void removeSample(List<ISample> swtSamples);
	public void clearScreen();
	public void removeDataLine();
	public void clearSamples();
}
