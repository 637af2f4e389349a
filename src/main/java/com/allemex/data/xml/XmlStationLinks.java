/*
 * Collects a station's links into one table keyed by name. The four names in LINK_NAMES are also
 * copied into StationLinks' own fields. Each call starts from a new StationLinks with an empty
 * table.
 */
package com.allemex.data.xml;

import com.allemex.domain.StationLinks;

import java.util.Hashtable;

import org.w3c.dom.Document;

/**
 * Reads a station links document: &lt;links&gt; with one &lt;link&gt; (name, url) per link. The
 * links named in LINK_NAMES also set StationLinks' named links.
 */
public class XmlStationLinks extends XmlItemContent {
	public static String[] LINK_ELEMENTS = {"name","url"};
	/**
	 * Matched with equals, so the match is exact and case-sensitive; "shows" would go only into
	 * the table.
	 */
	public static String[] LINK_NAMES = {"Context","Shows","Schedule","Podcast"};
	public final static String XML_ROOT = "links";
	private StationLinks mStationLinks;

	public XmlStationLinks() {
		super(XML_ROOT, "link");
	}

	public StationLinks getStationLinksConf(Document xmlDoc) {
		mStationLinks = new StationLinks();
		mStationLinks.setLinksTable(new Hashtable<String, String>());
		parse(xmlDoc);
		return mStationLinks;
	}

	@Override
	protected void addItem() {
		String name = get(LINK_ELEMENTS[0]);
		String url = get(LINK_ELEMENTS[1]);
		// A link missing its name or its url is skipped entirely.
		if (name == null || url == null) {
			return;
		}
		// Every kept link goes into the table. If a name appears twice, the later url replaces the
		// earlier one, both here and in the named field.
		mStationLinks.getLinksTable().put(name, url);
		if (name.equals(LINK_NAMES[0])) {
			mStationLinks.setContextLink(url);
		} else if (name.equals(LINK_NAMES[1])) {
			mStationLinks.setShowsLink(url);
		} else if (name.equals(LINK_NAMES[2])) {
			mStationLinks.setScheduleLink(url);
		} else if (name.equals(LINK_NAMES[3])) {
			mStationLinks.setPodcastLink(url);
		}
	}
}
