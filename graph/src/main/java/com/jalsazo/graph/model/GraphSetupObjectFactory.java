package com.jalsazo.graph.model;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for the Java representation of the
 * graph setup XML content.
 * 
 */
@XmlRegistry
public class GraphSetupObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * the graph setup classes
	 * 
	 */
	public GraphSetupObjectFactory() {
	}

	/**
	 * Create an instance of {@link GraphSetup.AxisOrder }
	 * 
	 */
	public GraphSetup.AxisOrder createGraphSetupAxisOrder() {
		// When this registry is part of a JAXB context, JAXB may call these methods to create
		// bound objects. Each call returns a fresh, empty instance.
		return new GraphSetup.AxisOrder();
	}

	/**
	 * Create an instance of {@link GraphSetup }
	 * 
	 */
	public GraphSetup createGraphSetup() {
		return new GraphSetup();
	}

	/**
	 * Create an instance of {@link GraphSetup.Axis }
	 * 
	 */
	public GraphSetup.Axis createGraphSetupAxis() {
		return new GraphSetup.Axis();
	}

	/**
	 * Create an instance of {@link GraphSetup.Trace }
	 * 
	 */
	public GraphSetup.Trace createGraphSetupTrace() {
		return new GraphSetup.Trace();
	}

}
