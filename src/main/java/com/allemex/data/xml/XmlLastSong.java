/*
 * Reads a now-playing document into LastSong objects, one per song element, in document order.
 * Each call to getLastTenSongsConfig starts from a new, empty vector.
 */
package com.allemex.data.xml;

import com.allemex.domain.LastSong;

import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Reads a now-playing document: &lt;nowplaying&gt; with one &lt;song&gt; per track, newest first.
 */
public class XmlLastSong extends XmlItemContent {
	/**
	 * Index 0 is the title and index 1 is the artist; addItem reads them by these indices.
	 */
	public static String[] SONG_ELEMENTS = {"title","artist"};
	public final static String XML_ROOT = "nowplaying";
	private Vector<LastSong> mSongs;

	public XmlLastSong() {
		super(XML_ROOT, "song");
	}

	public Vector<LastSong> getLastTenSongsConfig(Document xmlDoc) {
		mSongs = new Vector<LastSong>();
		parse(xmlDoc);
		return mSongs;
	}

	@Override
	protected void addItem() {
		LastSong lastSong = new LastSong();
		lastSong.setSongTitle(get(SONG_ELEMENTS[0]));
		lastSong.setArtisteName(get(SONG_ELEMENTS[1]));
		// A song that lacks a title or an artist element is still added, with that field left
		// null.
		mSongs.addElement(lastSong);
	}
}
