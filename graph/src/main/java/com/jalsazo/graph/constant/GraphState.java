/*
 * Lists the graph's two states, NORMAL and IMPORTCSV.
 */
package com.jalsazo.graph.constant;

public enum GraphState {
	NORMAL,
	IMPORTCSV,
}
