/*
 * Orders samples by ascending X value. Y is ignored, and equal X values, or a NaN difference,
 * compare as 0.
 */
package com.jalsazo.graph.dataProvider;

import java.util.Comparator;

import org.csstudio.swt.xygraph.dataprovider.ISample;

public class SampleComparator implements Comparator<ISample>{

	@Override
	public int compare(ISample o1, ISample o2) {
		int value=0;
		
		double diff = o1.getXValue() - o2.getXValue();

		if (diff < 0)
			value=-1;
		else if (diff > 0)
			value=1;

		return value;
	}

}
