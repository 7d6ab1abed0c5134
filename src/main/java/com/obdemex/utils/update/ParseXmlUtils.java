/*
 * Turns an update XML stream into a map from name to text, built from the nodes that
 * XmlUtils.parseXml returns, keeping only element nodes and trimming their text.
 */
package com.obdemex.utils.update;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.obdemex.utils.common.XmlUtils;

/**
 * 解析版本更新XML：根元素下每个子元素的名称和文本
 * (version, size, versiondesc, description, url, name)
 */
public class ParseXmlUtils {

	public static Map<String, String> parseXml(InputStream inStream) throws Exception {
		NodeList nodes = XmlUtils.parseXml(inStream);
		// A null node list yields null rather than an empty map, so callers must check for null.
		if (nodes == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				// When an element name repeats, only its last value is kept.
				map.put(node.getNodeName(), node.getTextContent().trim());
			}
		}
		return map;
	}
}
