/*
 * Checks the XML readers directly on documents parsed from the radio-api data folder. RSS items
 * must keep only their own fields, and English dates must still be read when the default locale is
 * Spanish. A reader handed a document with another root must return empty results rather than
 * fail.
 */
package com.allemex.data.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allemex.domain.RssFeedsItem;

import java.io.File;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class XmlReadersTest {

    private static final String SITE = "http://www.radio-api.example/";

    /** Parsed as Connector parses what it fetches. */
    private static Document document(String path) throws Exception {
        // A default DocumentBuilderFactory parses the file. The relative path is resolved against
        // the process's working directory.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("stubs/radio-api/data/" + path));
    }

    @Test
    public void rssItemsKeepTheirOwnFields() throws Exception {
        // English pubDates are read under a Spanish default locale too.
        Locale locale = Locale.getDefault();
        // The default locale changes only around the parse and is restored in finally, so a
        // failing parse cannot leave Spanish as the default for later tests.
        Locale.setDefault(new Locale("es", "ES"));
        Vector<RssFeedsItem> items;
        try {
            items = new XmlRssFeedsItem().getRssFeedsConfig(document("rss/KRDO.xml"));
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(3, items.size());
        RssFeedsItem first = items.get(0);
        assertEquals("Morning show moves to six", first.getTitle());
        assertEquals(SITE + "krdo/news/1", first.getLink());
        assertEquals("The morning show starts an hour earlier.", first.getDescription());
        assertEquals("Ana Ruiz", first.getCreator());
        assertEquals("<p>Starting Monday.</p>", first.getContent());
        assertEquals(SITE + "images/thumb-news.png", first.getThumbnailUrl());
        // Timestamps are compared as epoch milliseconds, exact to the millisecond.
        assertEquals(1749528000000L, first.getTimestamp());

        // The second item has no description or content: none comes from the first item or the channel.
        RssFeedsItem second = items.get(1);
        assertEquals("Concert weekend", second.getTitle());
        assertNull(second.getDescription());
        assertNull(second.getContent());
        assertEquals("Lee Park", second.getCreator());
        assertEquals(SITE + "images/thumb-show.png", second.getThumbnailUrl());
        assertEquals(1749666600000L, second.getTimestamp());
    }

    @Test
    public void documentUnderAnotherRootGivesNoItems() throws Exception {
        // A themes document goes to the stations reader and a stations document to the mount
        // reader. Neither finds its own elements, and each must return an empty list, not null or
        // an exception.
        assertTrue(new XmlStationsList().getStationsListConfig(document("themes.xml")).getRadioStations().isEmpty());
        XmlStationMount mount = new XmlStationMount();
        assertTrue(mount.getServersListConfig(document("stations.xml")).getServers().isEmpty());
        // The status code stays 0 when the document carries none.
        assertEquals(0, mount.getStatusCode());
    }
}
