package com.allemex.data.xml;

import android.util.Log;

import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Base of the readers whose documents are one root element holding one element per item, with one
 * child element per field named after the field. The fields of the item being read are collected
 * by name, trimmed, and cleared after addItem() so they do not leak into the next item.
 */
abstract class XmlItemContent implements XmlContent {
	private final String mRoot;
	private final String mMainLeaf;
	private final Hashtable<String, String> mItemElements = new Hashtable<String, String>();

	protected XmlItemContent(String root, String mainLeaf) {
		mRoot = root;
		mMainLeaf = mainLeaf;
	}

	/**
	 * A document with another root element is logged and gives no items.
	 */
	protected void parse(Document xmlDoc) {
		try {
			Parser.getParser().parseXMLContent(this, xmlDoc);
		} catch (ParserConfigurationException pce) {
			// The exception is swallowed, so the caller returns whatever empty result it prepared
			// before parsing.
			Log.e(getClass().getSimpleName(), "ParserConfigurationException : " + pce);
		}
	}

	/** The value of the current item's field, or null when the item has none. */
	protected String get(String element) {
		return mItemElements.get(element);
	}

	/** Turns the current item's fields into one object. */
	protected abstract void addItem();

	@Override
	public String getRoot() {
		return mRoot;
	}

	@Override
	public String getFirstNode() {
		// The first node is the root, so items must be direct children of the root element.
		return mRoot;
	}

	@Override
	public String getMainLeaf() {
		return mMainLeaf;
	}

	@Override
	public void setMainLeafItems() {
		addItem();
		// Clearing after addItem makes a field missing from the next item read null instead of
		// this item's value.
		mItemElements.clear();
	}

	@Override
	public void handleElement(String localName, String value) {
		// A field repeated within one item keeps its last value.
		mItemElements.put(localName, value.trim());
	}
}
