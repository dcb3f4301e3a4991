/*
 * Holds a threshold rule for one data line: a value, an operator for comparing sample Y values
 * against it, and the colour of the flags it produces. Equality and hash use the operator, data
 * line and value but not the colour, so a set keeps only one condition for each such triple.
 */
package com.jalsazo.graph.ui.component;

import java.util.Objects;

import com.jalsazo.graph.graphDataLine.DataLine;

import org.eclipse.swt.graphics.Color;

/**
 * This class stores the flag indicator condition.
 * 
 * Note : Clients can create condition using this class.
 * 
 * using FlagIndicatorController client can generate flag indicator.
 * 
 *
 */
public class FlagIndicatorCondition {
	
	public enum FlagIndicatorOperator{GREATER_THAN,LESS_THAN,GREATER_THAN_EQUAL,LESS_THAN_EQUAL};

	private Double value;
	private DataLine dataLine;
	private Color color;
	private FlagIndicatorOperator flagIndicatorOperator;
	
	public FlagIndicatorCondition(Double value, DataLine dataLine, Color color,FlagIndicatorOperator flagIndicatorOperator){
		this.value=value;
		this.dataLine=dataLine;
		this.color=color;
		this.flagIndicatorOperator=flagIndicatorOperator;
		
	}
	
	public Double getValue() {
		return value;
	}

	
	public DataLine getDataLine() {
		return dataLine;
	}


	public Color getColor() {
		return color;
	}

	public FlagIndicatorOperator getFlagIndicatorOperator() {
		return flagIndicatorOperator;
	}
	
	public boolean equals(Object obj) {
		if(obj instanceof FlagIndicatorCondition) {
			FlagIndicatorCondition condition = (FlagIndicatorCondition) obj;
			// All three fields of the other condition are dereferenced, so they must be non-null.
			if(condition.getFlagIndicatorOperator().equals(getFlagIndicatorOperator()) && condition.getDataLine().equals(getDataLine()) && condition.getValue().equals(getValue())){
				return true;
			}
		}
		return false;
	}

	public int hashCode() {
		return Objects.hash(flagIndicatorOperator, dataLine, value);
	}
}
