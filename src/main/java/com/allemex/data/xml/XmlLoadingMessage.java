package com.allemex.data.xml;

import com.allemex.domain.LoadingMessage;

import org.w3c.dom.Document;

/**
 * Reads the loading message document: &lt;loadingMessage&gt;&lt;message&gt;&lt;text&gt;.
 */
public class XmlLoadingMessage extends XmlItemContent {
	public static String[] LOADING_MESSAGE_ELEMENTS = {"text"};
	public final static String XML_ROOT = "loadingMessage";
	private LoadingMessage mLoadingMessage;

	public XmlLoadingMessage() {
		super(XML_ROOT, "message");
	}

	/** Returns the document's message, or null when it has none. */
	public LoadingMessage getAppLoadingMessage(Document xmlDoc) {
		// Reset so that a document without a message returns null rather than the previous result.
		mLoadingMessage = null;
		parse(xmlDoc);
		return mLoadingMessage;
	}

	@Override
	protected void addItem() {
		// With several message items, the last one wins.
		mLoadingMessage = new LoadingMessage();
		mLoadingMessage.setText(get(LOADING_MESSAGE_ELEMENTS[0]));
	}
}
