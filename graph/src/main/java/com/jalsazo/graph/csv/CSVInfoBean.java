/*
 * Holds the titles, date and axis format patterns of one measurement page together with its
 * samples. It also copies each sample's Y value into an ascending sorted set, so the smallest and
 * largest values can be read from the two ends of that set. Only the strings are serialized,
 * because the sample list and the sorted set are transient. readObject rebuilds the set empty.
 * getMin and getMax therefore need setSampleList to have run on this object first.
 */
package com.jalsazo.graph.csv;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import org.csstudio.swt.xygraph.dataprovider.ISample;

/**
 * Haelt die Informationen einer Messwertseite beim Lesen / Schreiben von CSV Files.
 */
public class CSVInfoBean implements Serializable{
	private static final long serialVersionUID = 123456L;

	private String graphTitle;
	private String graphDate;
	private String xAxisTitle;
	private String yAxisTitle;
	private String yAxisFormatPattern;
	private String xAxisFormatPattern;
	/**
	 * Not serialized, so it is null after deserialization until setSampleList is called again.
	 */
	private transient List<ISample> sampleList;

	class SampleComparator implements Comparator<Double> {

		// sorts ascending but never reports equality, so duplicate values are kept
		@Override
		public int compare(Double o1, Double o2) {
			int result = o1.compareTo(o2);
			return result == 0 ? 1 : result;
		}
	}

	/**
	 * first() yields the smallest Y value and last() the largest, because the comparator orders
	 * values ascending.
	 */
	private transient TreeSet<Double> sampleSortedSet = new TreeSet<Double>(
			new SampleComparator());

	/**
	 * The transient set is not deserialized, so it is made anew, empty.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		sampleSortedSet = new TreeSet<Double>(new SampleComparator());
	}

	public String getGraphTitle() {
		return graphTitle;
	}

	public void setGraphTitle(String graphTitle) {
		this.graphTitle = graphTitle;
	}

	public String getGraphDate() {
		return graphDate;
	}

	public void setGraphDate(String graphDate) {
		this.graphDate = graphDate;
	}

	public String getxAxisTitle() {
		return xAxisTitle;
	}

	public void setxAxisTitle(String xAxisTitle) {
		this.xAxisTitle = xAxisTitle;
	}

	public String getyAxisTitle() {
		return yAxisTitle;
	}

	public void setyAxisTitle(String yAxisTitle) {
		this.yAxisTitle = yAxisTitle;
	}

	public String getyAxisFormatPattern() {
		return yAxisFormatPattern;
	}

	public void setyAxisFormatPattern(String yAxisFormatPattern) {
		this.yAxisFormatPattern = yAxisFormatPattern;
	}

	public String getxAxisFormatPattern() {
		return xAxisFormatPattern;
	}

	public void setxAxisFormatPattern(String xAxisFormatPattern) {
		this.xAxisFormatPattern = xAxisFormatPattern;
	}

	public List<ISample> getSampleList() {
		return sampleList;
	}

	/**
	 * Stores the list as given and adds the Y value of each sample to the sorted set; a null list
	 * throws NullPointerException in the loop.
	 */
	public void setSampleList(List<ISample> sampleList) {
		this.sampleList = sampleList;
		for (ISample iSample : sampleList) {
			sampleSortedSet.add(iSample.getYValue());
		}
	}
	
	/**
	 * Throws NoSuchElementException while the set is empty, for example after deserialization or
	 * before setSampleList is called.
	 */
	public Double getMin(){
		return sampleSortedSet.first();
	}
	
	public Double getMax(){
		return sampleSortedSet.last();
	}
	
	
	@Override
	public String toString() {
		return "PDF Read";
	}
	
}
