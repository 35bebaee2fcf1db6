/* Stand-in for the ksoap2 library's HttpTransportSE: posts a SOAP 1.1 envelope to a service address over HttpURLConnection and reads the reply into it. */
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends SOAP 1.1 calls to one service address.
 */
public class HttpTransportSE {

	private static final int TIMEOUT = 20000;

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * Posts the envelope's request with the given SOAPAction and reads the reply into the envelope.
	 * A Fault reply is thrown as SoapFault, any other HTTP error as IOException.
	 */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] body = envelope.writeRequest().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				try {
					envelope.parseResponse(in);
				} finally {
					in.close();
				}
				return;
			}
			// SOAP 1.1 answers a Fault with status 500; parseResponse throws it.
			InputStream err = conn.getErrorStream();
			if (code == HttpURLConnection.HTTP_INTERNAL_ERROR && err != null) {
				try {
					envelope.parseResponse(err);
				} finally {
					err.close();
				}
			}
			throw new IOException("HTTP " + code + " " + conn.getResponseMessage() + " from " + url);
		} finally {
			conn.disconnect();
		}
	}
}
