/*
 * Builds a list of RssFeedsItem objects from a parsed RSS DOM document. getRssFeedsConfig creates
 * a fresh list and element table, then hands this object to Parser.parseXMLContent as its
 * XmlContent. Through that interface, handleElement stores each element's text under its name, and
 * setMainLeafItems turns the stored values into one trimmed, timestamped item and empties the
 * table. Both of those methods use the table that getRssFeedsConfig creates, so that method must
 * run first.
 */
package com.allemex.data.xml;

import android.util.Log;

import com.allemex.domain.RssFeedsItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class XmlRssFeedsItem implements XmlContent {
	/**
	 * Matches RSS pubDate text such as "Tue, 10 Jun 2003 04:00:00 +0000", which becomes epoch
	 * milliseconds. RSS dates are English whatever the default locale.
	 */
	private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
	/**
	 * Result list, replaced on every getRssFeedsConfig call, so an earlier returned Vector is not
	 * refilled.
	 */
	private Vector<RssFeedsItem> mRssFeeds;
	/**
	 * Element text for the item being built, keyed by element name. It is cleared after each item
	 * so that values do not carry over.
	 */
	private Hashtable<String, String> mRssFeedsItemElements;
	private String mTitle;
	private String mLink;
	private String mDescription;
	private String mCreator;
	private String mContent;
	private String mThumbnailUrl;
	private long mTimestamp;
	public static String[] ROOT_ELEMENTS = {"channel","item"};
	public static String[] CHANNEL_ELEMENTS = {"title","link","description","language"};
	/**
	 * Read by position in setRssFeedsItemElements (0 = title through 6 = media:thumbnail), so
	 * reordering this array changes which field gets which value.
	 */
	public static String[] RSS_FEEDS_ITEM_ELEMENTS = {"title","link","description","pubDate","dc:creator","content:encoded", "media:thumbnail"};
	public final static String XML_ROOT = "rss";

	public Vector<RssFeedsItem> getRssFeedsConfig(Document xmlDoc){
		mRssFeeds = new Vector<RssFeedsItem>();
		mRssFeedsItemElements = new Hashtable<String, String>();

		Parser parser = Parser.getParser();
		try {
			// Only ParserConfigurationException is caught. In that case it is logged and whatever
			// was collected so far, possibly an empty list, is returned.
			parser.parseXMLContent(this, xmlDoc);
		} catch (ParserConfigurationException e) {
			Log.e("XmlRssFeedsItem", "ParserConfigurationException : " + e);
		}
		
		return mRssFeeds;
	}
	
	private void setRssFeedsItemConfiguration(String key, String value){
		// Hashtable rejects null keys and values, so a null element text throws
		// NullPointerException here. A repeated element name keeps only the last value.
		mRssFeedsItemElements.put(key, value);
	}
	
	private void setRssFeedsItemElements(){
		mTitle = mRssFeedsItemElements.get(RSS_FEEDS_ITEM_ELEMENTS[0]);
		mLink = mRssFeedsItemElements.get(RSS_FEEDS_ITEM_ELEMENTS[1]);
		mDescription = mRssFeedsItemElements.get(RSS_FEEDS_ITEM_ELEMENTS[2]);
		String date = mRssFeedsItemElements.get(RSS_FEEDS_ITEM_ELEMENTS[3]);
		mCreator = mRssFeedsItemElements.get(RSS_FEEDS_ITEM_ELEMENTS[4]);
		mContent = mRssFeedsItemElements.get(RSS_FEEDS_ITEM_ELEMENTS[5]);
		mThumbnailUrl = mRssFeedsItemElements.get(RSS_FEEDS_ITEM_ELEMENTS[6]);
		
		// An item with no date, or with an unparseable one (logged), gets no timestamp (0).
		mTimestamp = 0;
		if(date!=null){
			// Trimming strips surrounding whitespace from the element text, which the pattern
			// would otherwise fail on at the first character.
			date = date.trim();
			try {
				mTimestamp = DATE_FORMAT.parse(date).getTime();
			} catch (ParseException e) {
				Log.e("XmlParsing", "Bad date format");
			}
		}
		
		if(mTitle!=null){
			mTitle = mTitle.trim();
		}
		
		if(mLink!=null){
			mLink = mLink.trim();
		}
		
		if(mDescription!=null){
			mDescription = mDescription.trim();
		}
		
		if(mCreator!=null){
			mCreator = mCreator.trim();
		}
		
		if(mContent!=null){
			mContent = mContent.trim();
		}
		if(mThumbnailUrl!=null){
			mThumbnailUrl = mThumbnailUrl.trim();
		}
		
		// The item is added before the table is cleared, because addRssFeedsItem copies the fields
		// set above.
		addRssFeedsItem();
		mRssFeedsItemElements.clear();
	}
	
	private void addRssFeedsItem(){
		RssFeedsItem rssFeedsItem = new RssFeedsItem();
		rssFeedsItem.setTitle(mTitle);
		rssFeedsItem.setLink(mLink);
		rssFeedsItem.setDescription(mDescription);
		
		rssFeedsItem.setCreator(mCreator);
		rssFeedsItem.setContent(mContent);
		rssFeedsItem.setThumbnailUrl(mThumbnailUrl);
		rssFeedsItem.setTimestamp(mTimestamp);
		
		mRssFeeds.addElement(rssFeedsItem);
	}

	@Override
	public String getRoot() {
		return XML_ROOT;
	}


	@Override
	public String getFirstNode() {
		return ROOT_ELEMENTS[0];
	}


	@Override
	public String getMainLeaf() {
		return null;
	}


	@Override
	public void setMainLeafItems() {
		setRssFeedsItemElements();
	}


	@Override
	public void handleElement(String localName, String value) {
		setRssFeedsItemConfiguration(localName, value);
	} 
	
	
}
