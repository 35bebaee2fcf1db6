/* Stand-in for the ksoap2 library's SoapFault: the Fault a SOAP 1.1 service answered with, thrown as an IOException. */
package org.ksoap2;

import java.io.IOException;

/**
 * A SOAP Fault from the service: faultcode and faultstring of the reply's Fault element.
 */
public class SoapFault extends IOException {

	public final String faultcode;
	public final String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultcode + ": " + faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
