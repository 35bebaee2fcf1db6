/* Stand-in for the ksoap2 library's SoapSerializationEnvelope: writes a SOAP 1.1 request envelope for a SoapObject and reads the reply's result or Fault. */
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * The SOAP 1.1 envelope of one call: the request body to send and the result read from the reply.
 */
public class SoapSerializationEnvelope {

	/** SOAP 1.1, the only version spoken here. */
	public static final int VER11 = 110;

	private static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/**
	 * True puts the arguments in the method's namespace (the form .NET services read); false
	 * writes the method element with a prefix and leaves the arguments unqualified.
	 */
	public boolean dotNet;

	private SoapObject request;
	private Object response;

	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject request) {
		this.request = request;
	}

	/** The text of the first element inside the method's response element; null when it has none. */
	public Object getResponse() {
		return response;
	}

	/** The whole request document, arguments XML-escaped. */
	public String writeRequest() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV_NS).append("\"><soap:Body>");
		String tag = dotNet ? request.name : "n0:" + request.name;
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(request.namespace)).append("\">");
		for (Object[] p : request.properties) {
			sb.append('<').append(p[0]).append('>');
			if (p[1] != null)
				sb.append(escape(p[1].toString()));
			sb.append("</").append(p[0]).append('>');
		}
		sb.append("</").append(tag).append('>');
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString();
	}

	/** Reads a reply envelope; a Fault in its Body is thrown as SoapFault. */
	public void parseResponse(InputStream in) throws IOException {
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, null);
			int type;
			while ((type = p.next()) != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG && "Body".equals(p.getName()) && ENV_NS.equals(p.getNamespace()))
					break;
			}
			if (type == XmlPullParser.END_DOCUMENT)
				throw new IOException("SOAP reply without Body");
			response = null;
			if (p.nextTag() == XmlPullParser.END_TAG)
				return;
			if ("Fault".equals(p.getName()) && ENV_NS.equals(p.getNamespace())) {
				String code = null;
				String text = null;
				int depth = p.getDepth();
				while (p.next() != XmlPullParser.END_TAG || p.getDepth() != depth) {
					if (p.getEventType() == XmlPullParser.START_TAG && p.getDepth() == depth + 1) {
						String name = p.getName();
						String value = readText(p);
						if ("faultcode".equals(name))
							code = value;
						else if ("faultstring".equals(name))
							text = value;
					}
				}
				throw new SoapFault(code, text);
			}
			// The method's response element; its first child holds the result.
			if (p.nextTag() == XmlPullParser.START_TAG)
				response = readText(p);
		} catch (XmlPullParserException e) {
			throw new IOException("bad SOAP reply: " + e.getMessage(), e);
		}
	}

	/** All text inside the current element, up to and including its end tag. */
	private static String readText(XmlPullParser p) throws XmlPullParserException, IOException {
		StringBuilder sb = new StringBuilder();
		int depth = p.getDepth();
		int type;
		while ((type = p.next()) != XmlPullParser.END_TAG || p.getDepth() != depth) {
			if (type == XmlPullParser.TEXT)
				sb.append(p.getText());
		}
		return sb.toString();
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
