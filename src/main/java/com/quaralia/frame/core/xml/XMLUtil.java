/*
 * Turns an XML string into a list of objects of a given class. Each child element of the root
 * becomes one new instance, and each declared field whose name matches a child of that node is set
 * to that child's text. Parsing goes through parseText, which switches off external entities and
 * resolves any entity to empty input. DomAnalysis returns null on any failure, while getList
 * returns null only if it fails before the list exists and otherwise returns the objects built so
 * far.
 */
package com.quaralia.frame.core.xml;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtil {

	@Deprecated
	public static final String XMLTAG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	private static Document parseText(String xml) throws DocumentException, SAXException {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Any DTD or entity the document names resolves to empty input, so no outside resource is
		// read for it.
		reader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader.read(new StringReader(xml));
	}
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Deprecated
    public static ArrayList DomAnalysis(String xml,Class<?> cl) {
        try {
        	Document document = parseText(xml);
        	ArrayList array = new ArrayList();
        	Element rootElement = document.getRootElement();
        	List<?> list = rootElement.elements();
        	// Only fields declared on cl itself are filled, not inherited ones. Fields must be
        	// String-typed and reachable without setAccessible, or the exception is caught and
        	// null is returned; cl also needs a no-arg constructor.
        	Field[] fields = cl.newInstance().getClass().getDeclaredFields();
        	int length = fields.length;
        	for (int i = 0; i < list.size(); i++) {
        		Element node = (Element) list.get(i);
        		Object object = cl.newInstance();
        		for (int j = 0; j < length; j++) {
					String xmlName = fields[j].getName();
					// Only the first child with that name is read, and a field with no matching
					// child keeps its default. Example: <rows><row><name>a</name></row></rows>
					// with a class whose field is name gives one object with name "a".
					if(node.element(xmlName) != null){
						fields[j].set(object, node.elementText(xmlName));
					}
				}
        		array.add(object);
			}
        	return array;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
	/**
	 * Typed form of DomAnalysis: the root's child elements become cls objects, with fields filled by
	 * name; an empty list for blank xml (a reply without that table); null when parsing or filling fails.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> DomAnalysisCommon(String xml, Class<T> cls) {
		return xml == null || xml.trim().isEmpty() ? new ArrayList<T>() : DomAnalysis(xml, cls);
	}
	/**
	* 解析xml
	* @param cls:  默认实体类，要求实体object与xml属性名保持一致
	* @return 返回List对象
	*/
	public static List getList(String xml, Class<?> cls) {
		// Stays null if parsing or reading the root fails; once the list is created, an error in
		// the loop returns the objects built so far.
		List infoList = null;
		try {
			Document doc = parseText(xml);
			Element rootElt = doc.getRootElement();
			List<Element> elements = rootElt.elements();
	        // Unlike DomAnalysis, no instance is built before the loop, so an empty root with a
	        // class lacking a no-arg constructor still gives an empty list.
	        Field[] fields = cls.getDeclaredFields();
	        int length = fields.length;
	        infoList = new ArrayList();
	        
	        for (int i = 0; i < elements.size(); i++) {
			    Element elt = (Element) elements.get(i);
			    Object more = cls.newInstance();
			    for (int j = 0; j < length; j++) {
				    String name = fields[j].getName();
				    if(elt.element(name) != null){
					    fields[j].set(more, elt.elementText(name));
				    }
			    }
			    infoList.add(more);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infoList;
	}
}
