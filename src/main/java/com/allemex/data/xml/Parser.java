package com.allemex.data.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Walks a DOM document for an XmlContent, one item at a time.
 */
public final class Parser {

	/**
	 * The parser holds no state, so one shared instance serves every reader.
	 */
	private static Parser sParser;

	private Parser() {
	}

	/**
	 * Synchronized so that two threads cannot each create an instance.
	 */
	public static synchronized Parser getParser() {
		if (sParser == null) {
			sParser = new Parser();
		}
		return sParser;
	}

	/**
	 * Hands each field of each item below the content's first node to handleElement, then calls
	 * setMainLeafItems once per item. Without a main leaf, every child of the first node that has
	 * child elements is an item, so the first node's own text fields are never handed on. A field
	 * without text that has a url attribute (RSS's media:thumbnail) is handed that attribute.
	 */
	public void parseXMLContent(XmlContent content, Document document) throws ParserConfigurationException {
		Element root = document.getDocumentElement();
		// Names are compared exactly as written, prefixes included. A mismatch throws, and
		// XmlItemContent logs that as no items.
		if (!root.getNodeName().equals(content.getRoot())) {
			throw new ParserConfigurationException("Root element " + root.getNodeName() + " is not " + content.getRoot());
		}
		// Either the root or its first descendant of that name. When neither exists, no callback
		// is made.
		Element firstNode = root.getNodeName().equals(content.getFirstNode()) ? root
				: (Element) root.getElementsByTagName(content.getFirstNode()).item(0);
		if (firstNode == null) {
			return;
		}
		String mainLeaf = content.getMainLeaf();
		for (Element item : childElements(firstNode)) {
			List<Element> fields = childElements(item);
			// With a main leaf, only children of that name count, and one with no fields still
			// triggers setMainLeafItems.
			if (mainLeaf == null ? fields.isEmpty() : !mainLeaf.equals(item.getNodeName())) {
				continue;
			}
			for (Element field : fields) {
				// getTextContent joins the text of all nested descendants.
				String value = field.getTextContent();
				if (value.trim().length() == 0 && field.hasAttribute("url")) {
					value = field.getAttribute("url");
				}
				content.handleElement(field.getNodeName(), value);
			}
			content.setMainLeafItems();
		}
	}

	private static List<Element> childElements(Element parent) {
		List<Element> elements = new ArrayList<Element>();
		// Only direct child elements are taken; text and comment nodes are skipped.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				elements.add((Element) node);
			}
		}
		return elements;
	}
}
