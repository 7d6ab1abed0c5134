/*
 * Parses an XML stream into a DOM and returns the root element's direct children, or null when the
 * stream is null.
 */
package com.obdemex.utils.common;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class XmlUtils {
	
	/**
	 * Parse and configuration errors propagate to the caller; the stream is not closed here, so
	 * the caller keeps ownership of it.
	 */
	public static NodeList parseXml(InputStream inputStream) throws Exception {
		NodeList nodeList = null;
		if (inputStream != null) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Reject DOCTYPE declarations to block external entities; parsers without this feature are left as is
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
			}
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document dom = builder.parse(inputStream);
			if (dom != null) {
				Element root = dom.getDocumentElement();
				if (root != null) {
					// Child nodes include the text and whitespace nodes between elements, so
					// callers must check node types.
					nodeList = root.getChildNodes();
				}
			}
		}
		return nodeList;
	}
}
