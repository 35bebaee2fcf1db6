/*
 * Plain-string helpers for pulling elements out of XML without a parser, escaping text for XML,
 * and keeping only digits.
 */
package com.quaralia.frame.core.String;

/**
 * 字符串工具：按标签截取xml片段、xml转义、取数字。
 */
public class StringHelp {

	/**
	 * 取第一个&lt;tag&gt;与其后第一个&lt;/tag&gt;之间的文本；xml为null或找不到标签时返回""。
	 */
	public static String getXMLAtt(String xml, String tag) {
		if (xml == null) {
			return "";
		}
		String open = "<" + tag + ">";
		// Matches only the exact text "<tag>". An opening tag with attributes, such as <b id="1">,
		// is not found.
		int start = xml.indexOf(open);
		if (start < 0) {
			return "";
		}
		start += open.length();
		// The close tag is searched after the opening tag, so getXMLAtt("<a><b>x</b></a>", "b")
		// gives "x". With nested same-name tags, the first close tag ends the match.
		int end = xml.indexOf("</" + tag + ">", start);
		if (end < 0) {
			return "";
		}
		return xml.substring(start, end);
	}

	/**
	 * 取含标签本身的元素，如"&lt;tag&gt;...&lt;/tag&gt;"；xml为null或找不到标签时返回""。
	 */
	public static String getAttOut(String xml, String tag) {
		if (xml == null) {
			return "";
		}
		int start = xml.indexOf("<" + tag + ">");
		if (start < 0) {
			return "";
		}
		String close = "</" + tag + ">";
		// Searching from start means a close tag that appears before the opening tag is ignored.
		int end = xml.indexOf(close, start);
		if (end < 0) {
			return "";
		}
		// The end index includes the close tag, so getAttOut("<a><b>x</b></a>", "b") gives
		// "<b>x</b>".
		return xml.substring(start, end + close.length());
	}

	/**
	 * 同getAttOut。
	 */
	public static String getXMLAttOut(String xml, String tag) {
		return getAttOut(xml, tag);
	}

	/**
	 * 取标签内文本，并去掉包裹它的&lt;![CDATA[ ]]&gt;。
	 */
	public static String getXMLInFilterCData(String xml, String tag) {
		String value = getXMLAtt(xml, tag);
		String trimmed = value.trim();
		// The CDATA check runs on the trimmed value. If it does not match, the untrimmed value is
		// returned unchanged.
		if (trimmed.startsWith("<![CDATA[") && trimmed.endsWith("]]>")) {
			return trimmed.substring("<![CDATA[".length(), trimmed.length() - "]]>".length());
		}
		return value;
	}

	/**
	 * 转义xml特殊字符（&amp; &lt; &gt; &quot; &apos;），以便作为元素文本放进xml；null返回""。
	 */
	public static String XMLSwitched(String text) {
		if (text == null) {
			return "";
		}
		// Sized to the input length. Output grows past this only when characters are escaped.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Each character is handled once, so an & added by an earlier replacement is never
			// escaped a second time.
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
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 同XMLSwitched。
	 */
	public static String filterXmlString(String text) {
		return XMLSwitched(text);
	}

	/**
	 * 只保留数字，如"0512-1234 5678"得到"051212345678"。
	 */
	public static String getNumberOnly(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only ASCII 0 to 9 are kept, so full-width digits are dropped along with spaces and
			// dashes.
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
