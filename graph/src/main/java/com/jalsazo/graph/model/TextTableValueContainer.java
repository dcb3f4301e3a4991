/*
 * Value and text pair that is ordered by its value alone, so sorting a table of entries puts them
 * in ascending value order.
 */
package com.jalsazo.graph.model;

/**
 * One entry of a value to text table of a Y axis: the axis shows the text at the value. Entries
 * sort by value.
 */
public class TextTableValueContainer implements Comparable<TextTableValueContainer> {

	private double value;
	private String text;

	public TextTableValueContainer(double value, String text) {
		this.value = value;
		this.text = text;
	}

	public double getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	@Override
	public int compareTo(TextTableValueContainer other) {
		// Double.compare orders NaN above every number and -0.0 below 0.0. The text plays no part,
		// so two entries with the same value compare as equal.
		return Double.compare(value, other.value);
	}

}
