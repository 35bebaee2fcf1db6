/* Stand-in for the ksoap2 library's SoapObject: the call of one SOAP method, its namespace, name and named arguments in order. */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * A SOAP method call: the method element's namespace and name, and the arguments that become its
 * child elements, in the order they were added.
 */
public class SoapObject {

	final String namespace;
	final String name;
	/** Pairs of argument name and value, in call order; a name may repeat. */
	final List<Object[]> properties = new ArrayList<Object[]>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** Adds an argument; the value is sent as its toString() text, null as an empty element. */
	public SoapObject addProperty(String name, Object value) {
		properties.add(new Object[] { name, value });
		return this;
	}
}
