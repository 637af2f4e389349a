package com.allemex.data.xml;

import com.allemex.domain.RadioStationServersList;

import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Reads the provisioning document: &lt;livestream&gt;&lt;mountpoint&gt; with a statusCode and one
 * server element per stream URL.
 */
public class XmlStationMount extends XmlItemContent {
	public static String[] MOUNT_ELEMENTS = {"statusCode","server"};
	public final static String XML_ROOT = "livestream";
	private Vector<String> mServers;
	private int mStatusCode;

	public XmlStationMount() {
		super(XML_ROOT, "mountpoint");
	}

	public RadioStationServersList getServersListConfig(Document xmlDoc) {
		mServers = new Vector<String>();
		// Reset so that a document without a statusCode leaves 0 rather than the previous call's
		// status.
		mStatusCode = 0;
		parse(xmlDoc);
		RadioStationServersList radioStationServersList = new RadioStationServersList();
		radioStationServersList.setServers(mServers);
		return radioStationServersList;
	}

	/** The status the document reports; 0 when it reports none or is not a provisioning document. */
	public int getStatusCode() {
		return mStatusCode;
	}

	/** Each server element adds one stream URL, since a station may have several. */
	@Override
	public void handleElement(String localName, String value) {
		// The server elements bypass the per-item table, which keeps one value per name. This way
		// every stream URL is kept, across all mountpoints, in document order.
		if (MOUNT_ELEMENTS[1].equals(localName)) {
			mServers.addElement(value.trim());
		} else {
			super.handleElement(localName, value);
		}
	}

	@Override
	protected void addItem() {
		String statusCode = get(MOUNT_ELEMENTS[0]);
		if (statusCode != null) {
			// A non-numeric status throws NumberFormatException, which parse does not catch. With
			// several mountpoints, the last one that has a status wins.
			mStatusCode = Integer.parseInt(statusCode);
		}
	}
}
