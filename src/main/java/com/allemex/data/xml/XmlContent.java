package com.allemex.data.xml;

/**
 * What Parser needs from a document reader: the names that locate its items, and the callbacks
 * that hand it each item's fields.
 */
public interface XmlContent {

	/** The name of the document's root element. */
	String getRoot();

	/** The name of the element whose children are the items; it may be the root itself. */
	String getFirstNode();

	/** The name of an item element, or null to let the parser choose the items. */
	String getMainLeaf();

	/** Called after the last field of each item. */
	void setMainLeafItems();

	/** Called for each field of an item, with its element name as written and its value. */
	void handleElement(String localName, String value);
}
