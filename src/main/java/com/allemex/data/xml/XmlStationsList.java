/*
 * Turns each station element into a RadioStation holding only the four list fields, kept in
 * document order. Each call to getStationsListConfig builds a new vector.
 */
package com.allemex.data.xml;

import com.allemex.domain.RadioStation;
import com.allemex.domain.RadioStationsList;

import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Reads the stations list document: &lt;stations&gt; with one &lt;station&gt; per station.
 */
public class XmlStationsList extends XmlItemContent {
	/**
	 * addItem reads these names by index, so their order must match the setters there. A station
	 * element that lacks one of them leaves that field null.
	 */
	public static String[] STATION_ELEMENTS = {"callSign","ad","webSiteUrl","rssFeeds"};
	public final static String XML_ROOT = "stations";
	private Vector<RadioStation> mRadioStations;

	public XmlStationsList() {
		super(XML_ROOT, "station");
	}

	public RadioStationsList getStationsListConfig(Document xmlDoc) {
		mRadioStations = new Vector<RadioStation>();
		parse(xmlDoc);
		RadioStationsList radioStationsList = new RadioStationsList();
		radioStationsList.setRadioStations(mRadioStations);
		return radioStationsList;
	}

	@Override
	protected void addItem() {
		RadioStation radioStation = new RadioStation();
		radioStation.setCallSign(get(STATION_ELEMENTS[0]));
		radioStation.setAd(get(STATION_ELEMENTS[1]));
		radioStation.setWebSiteUrl(get(STATION_ELEMENTS[2]));
		radioStation.setRssFeeds(get(STATION_ELEMENTS[3]));
		// Appending keeps document order, so index 0 is the first station listed.
		mRadioStations.addElement(radioStation);
	}
}
