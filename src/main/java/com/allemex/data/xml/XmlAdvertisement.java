package com.allemex.data.xml;

import com.allemex.domain.Advertisement;

import org.w3c.dom.Document;

/**
 * Reads an ad document: &lt;advertisement&gt;&lt;ad&gt;&lt;imageLink&gt;.
 */
public class XmlAdvertisement extends XmlItemContent {
	public static String[] AD_ELEMENTS = {"imageLink"};
	public final static String XML_ROOT = "advertisement";
	private Advertisement mAdvertisement;

	public XmlAdvertisement() {
		super(XML_ROOT, "ad");
	}

	/** Returns the document's ad, or null when it has none. */
	public Advertisement getAdvertisement(Document xmlDoc) {
		// Reset so that a document without an ad returns null instead of the previous call's ad.
		mAdvertisement = null;
		parse(xmlDoc);
		return mAdvertisement;
	}

	@Override
	protected void addItem() {
		// Each ad item replaces the last one, so with several ads the last one wins.
		mAdvertisement = new Advertisement();
		mAdvertisement.setImageLink(get(AD_ELEMENTS[0]));
	}
}
