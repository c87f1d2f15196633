package common;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * Reads elements out of the print server's XML answers. Each method returns
 * null where there is no such element or no XML.
 */
public class CXml {

	/** The text of the index-th element named tag */
	public static String parseXMLString(String xml, String tag, int index) {
		Element e = element(xml, tag, index);
		return e == null ? null : e.getTextContent();
	}

	/** The index-th element named tag, as XML */
	public static String parseXMLNode(String xml, String tag, int index) {
		Element e = element(xml, tag, index);
		if (e == null)
			return null;
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// Without this the result would begin with an XML declaration, not with the element
			// itself.
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter sw = new StringWriter();
			t.transform(new DOMSource(e), new StreamResult(sw));
			return sw.toString();
		} catch (Exception ex) {
			CLog.logStackTrace(ex);
			return null;
		}
	}

	/** An attribute of the index-th element named tag */
	public static String getXMLFieldAttribute(String xml, String tag, int index, String attribute) {
		Element e = element(xml, tag, index);
		// getAttribute gives "" for a missing attribute; the hasAttribute check turns that into
		// null.
		return e == null || !e.hasAttribute(attribute) ? null : e.getAttribute(attribute);
	}

	/**
	 * Parses the string again on every call. Anything that does not parse, such as a plain-text
	 * answer, is logged and gives null.
	 */
	private static Element element(String xml, String tag, int index) {
		if (xml == null)
			return null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); // no external entities
			// getElementsByTagName counts matches in document order at any depth. item gives null
			// past the end, so a missing tag or too large an index comes back null.
			return (Element) factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
					.getElementsByTagName(tag).item(index);
		} catch (Exception e) {
			CLog.passiveLog("Not XML: " + xml);
			return null;
		}
	}
}
