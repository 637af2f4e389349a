/*
 * Exercises each request of the ConnectionManager singleton end to end against a local HTTP server
 * that serves the stubs data folder. The JVM's http proxy properties point at that server, so the
 * absolute provider URLs in the tests reach it unchanged. A dynamic proxy records every listener
 * callback into a queue, and await takes them one at a time in order, failing on a timeout or an
 * unexpected name. Most results arrive on the manager's own threads. Provisioning is checked right
 * after its call returns, and the background server-list request is polled.
 */
package com.allemex.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.allemex.domain.AppTheme;
import com.allemex.domain.LastSong;
import com.allemex.domain.LoadingMessage;
import com.allemex.domain.RadioStation;
import com.allemex.domain.RadioStationsList;
import com.allemex.domain.RssFeedsItem;
import com.allemex.domain.StationLinks;
import com.allemex.domain.ThemeContent;
import com.allemex.domain.ThemeList;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import radioapi.RadioApiStub;

/**
 * Each request job against the stand-in of stubs/radio-api, reached through the JVM's proxy
 * settings as the provider's hosts would be.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    /**
     * Requests for this host go to the proxy, so the name itself is never looked up.
     */
    private static final String SITE = "http://www.radio-api.example/";
    /**
     * The three titles of the first station's song history in the server data, used to check their
     * order.
     */
    private static final List<String> KRDO_TITLES = Arrays.asList("Morning Light", "Blue Avenue", "Long Road Home");
    private static RadioApiStub stub;

    /**
     * Each entry is the callback name and its argument array. The queue is a LinkedBlockingQueue
     * because callbacks come from the manager's threads.
     */
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
    /**
     * The same singleton serves every test; only its listener is replaced in recordCallbacks.
     */
    private final ConnectionManager manager = ConnectionManager.getInstance();

    @BeforeClass
    public static void startStub() throws IOException {
        // Port 0 lets the system pick a free port, which is read back with getPort.
        stub = RadioApiStub.start(0, new File("stubs/radio-api/data"));
        // Set once for the whole class, so plain http requests that use the JVM's default proxy
        // settings go to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
    }

    @AfterClass
    public static void stopStub() {
        // Cleared before the server stops, so later test classes do not send requests to a closed
        // port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        stub.stop();
    }

    @Before
    public void recordCallbacks() {
        // One java.lang.reflect.Proxy implements every ConnectionListener method without naming
        // any of them. Returning null assumes each callback returns void or an object.
        manager.setConnectionListener((ConnectionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ConnectionListener.class}, (proxy, method, args) -> {
                    events.add(new Object[] {method.getName(), args});
                    return null;
                }));
    }

    /** The arguments of the next callback, which must be the one named. */
    private Object[] await(String callback) throws InterruptedException {
        // The ten-second limit makes a callback that never comes fail the test instead of hanging
        // it.
        Object[] event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no " + callback, event);
        // An unexpected callback arriving first, such as handleException, fails here with both
        // names shown.
        assertEquals(callback, event[0]);
        return (Object[]) event[1];
    }

    private Vector<RadioStation> stations() throws InterruptedException {
        manager.requestStationsListContent(SITE + "stations.xml");
        // The first argument of radioStationsReceived is the parsed list.
        return ((RadioStationsList) await("radioStationsReceived")[0]).getRadioStations();
    }

    private static RadioStation station(String callSign) {
        RadioStation station = new RadioStation();
        station.setCallSign(callSign);
        // The web-site URL is the lower-case call sign under SITE, for example SITE + krdo. The
        // links fallback test expects exactly this URL.
        station.setWebSiteUrl(SITE + callSign.toLowerCase());
        return station;
    }

    @Test
    public void loadingMessage() throws Exception {
        manager.requestLoadingMessage(SITE + "loading.xml");
        assertEquals("Tuning in to your station...", ((LoadingMessage) await("loadingMessageReceived")[0]).getText());
    }

    @Test
    public void stationsList() throws Exception {
        Vector<RadioStation> stations = stations();
        assertEquals(3, stations.size());
        RadioStation first = stations.get(0);
        assertEquals("KRDO", first.getCallSign());
        // Here the ad name is the call sign followed by .xml.
        assertEquals("KRDO.xml", first.getAd());
        assertEquals(SITE + "krdo", first.getWebSiteUrl());
        assertEquals(SITE + "rss/KRDO.xml", first.getRssFeeds());
        assertEquals("KPOP", stations.get(2).getCallSign());
        // A station without an RSS element has a null feed URL, not an empty string.
        assertNull(stations.get(2).getRssFeeds());
    }

    @Test
    public void provisioningGivesTheStreamServers() throws Exception {
        RadioStation station = station("KRDO");
        // The server list is asserted straight after this call, so provisionRadioStation must
        // finish before it returns.
        manager.provisionRadioStation(station);
        assertEquals(200, station.getProvisioningStatusCode());
        assertEquals(Arrays.asList("http://127.0.0.1:" + stub.getPort() + "/stream/KRDO"),
                station.getRadioStationServers().getServers());

        RadioStation other = station("KJZZ");
        // This request runs in the background and raises no callback. The loop therefore polls the
        // station for up to about ten seconds: 200 rounds of 50 ms.
        manager.requestStationServersList(other);
        for (int wait = 0; wait < 200 && other.getRadioStationServers() == null; wait++) {
            Thread.sleep(50);
        }
        assertEquals("http://127.0.0.1:" + stub.getPort() + "/stream/KJZZ",
                other.getRadioStationServers().getServers().get(0));
        // Neither request may report through the listener, so the queue must be empty.
        assertTrue(events.isEmpty());
    }

    @Test
    public void unknownCallSignIsNotProvisioned() throws Exception {
        RadioStation station = station("KXYZ");
        manager.provisionRadioStation(station);
        // handleException receives the exception and the command, so index 1 is the command.
        assertEquals(ConnectionManager.CMD_SERVERS_LIST, await("handleException")[1]);
        // The 404 status is recorded on the station even though no servers are set.
        assertEquals(404, station.getProvisioningStatusCode());
        assertNull(station.getRadioStationServers());

        // The background variant fails the same way and also leaves the servers null.
        manager.requestStationServersList(station);
        assertEquals(ConnectionManager.CMD_SERVERS_LIST, await("handleException")[1]);
        assertNull(station.getRadioStationServers());
    }

    @Test
    public void advertisementOfEachKindOfReference() throws Exception {
        // KRDO names its ad after the ad URL, KJZZ gives an absolute one with '|' for '/', KPOP a .json one.
        String[] images = {"ad-banner.png", "thumb-show.png", "thumb-news.png"};
        // Pixel widths of the decoded images, which show that each image was fetched and decoded,
        // not only linked.
        int[] widths = {32, 16, 16};
        Vector<RadioStation> stations = stations();
        for (int i = 0; i < 3; i++) {
            // Each request is awaited before the next starts, so the callbacks come in station
            // order.
            manager.requestStationAdvertisement(stations.get(i), SITE + "ads/");
            RadioStation station = (RadioStation) await("radioStationAdvertisementReceived")[0];
            // The callback returns the same RadioStation instance, now filled in.
            assertSame(stations.get(i), station);
            assertEquals(SITE + "images/" + images[i], station.getAdvertisement().getImageLink());
            assertEquals(widths[i], station.getAdvertisement().getImage().getWidth());
        }
    }

    @Test
    public void themeList() throws Exception {
        manager.requestThemeContentList(SITE + "themes.xml");
        // Themes keep the order they have in the document.
        Vector<ThemeContent> themes = ((ThemeList) await("themeContentListReceived")[0]).getThemes();
        assertEquals(2, themes.size());
        assertEquals("Night", themes.get(0).getThemeName());
        assertEquals("Day", themes.get(1).getThemeName());
        assertEquals("#FFFFFF", themes.get(1).getMainBackground());
        assertEquals("#1A237E", themes.get(1).getNowPlayingTextColor());
        assertEquals("#999999", themes.get(1).getTabUnSelectedColor());
    }

    @Test
    public void stationLinksRetryWithoutDroidAndFallBackToTheWebSite() throws Exception {
        RadioStation station = station("KRDO");
        manager.requestRadioStationLinks(station, SITE + "links/");
        // The first request has no third argument.
        StationLinks links = ((RadioStation) await("radioStationLinksReceived")[0]).getStationLinks();
        // The table holds three links, and the podcast link stays null because the document gives
        // none.
        assertEquals(3, links.getLinksTable().size());
        assertEquals(SITE + "krdo/tickets", links.getLinksTable().get("Tickets"));
        assertEquals(SITE + "krdo/shows", links.getShowsLink());
        assertEquals(SITE + "krdo/schedule", links.getScheduleLink());
        assertNull(links.getPodcastLink());

        // The DROID document holds no links, so the request is made again without DROID.
        manager.requestRadioStationLinks(station, SITE + "links/", "KRDODROID");
        assertEquals(SITE + "krdo/shows", ((RadioStation) await("radioStationLinksReceived")[0]).getStationLinks().getShowsLink());

        // When no document gives links, the table holds one Website entry built from the station's
        // web-site URL.
        manager.requestRadioStationLinks(station, SITE + "links/", "KNONE");
        assertEquals(Collections.singletonMap("Website", SITE + "krdo"),
                ((RadioStation) await("radioStationLinksReceived")[0]).getStationLinks().getLinksTable());
    }

    @Test
    public void lastTenSongsNewestFirst() throws Exception {
        manager.requestLastTenSongs(station("KRDO"));
        Vector<LastSong> songs = ((RadioStation) await("radioStationLastTenSongsReceived")[0]).getLastTenSongs();
        // The history holds ten songs but only three titles exist, so the titles repeat in a
        // cycle.
        assertEquals(10, songs.size());
        for (int i = 1; i < 10; i++) {
            int newer = KRDO_TITLES.indexOf(songs.get(i - 1).getSongTitle());
            // Each step to an older song moves the title index back by one modulo 3, computed as
            // (newer + 2) % 3. For example, after Morning Light (0) comes Long Road Home (2), then
            // Blue Avenue (1).
            assertEquals((newer + 2) % 3, KRDO_TITLES.indexOf(songs.get(i).getSongTitle()));
        }
        for (LastSong song : songs) {
            if (song.getSongTitle().equals("Long Road Home")) {
                // Every occurrence of that title must carry the same artist, with its ampersand
                // intact.
                assertEquals("Cedar & Stone", song.getArtisteName());
            }
        }
    }

    @Test
    public void currentSong() throws Exception {
        manager.requestCurrentSong(station("KJZZ"));
        LastSong song = ((RadioStation) await("radioStationCurrentSongReceived")[0]).getCurrentSong();
        // The current song depends on the server's state when the request is made, so either of
        // two titles is accepted, each tied to its own artist. The title serves as the failure
        // message.
        assertTrue(song.getSongTitle(), Arrays.asList("Night Walk", "Rain Standard").contains(song.getSongTitle()));
        assertEquals(song.getSongTitle().equals("Night Walk") ? "Sam Okafor Trio" : "Lila Moreau", song.getArtisteName());
    }

    @Test
    public void requestsInQuickSuccessionKeepTheirOwnStations() throws Exception {
        RadioStation krdo = station("KRDO");
        RadioStation kjzz = station("KJZZ");
        // Both requests start back to back without waiting, so their jobs may overlap.
        manager.requestCurrentSong(krdo);
        manager.requestLastTenSongs(kjzz);
        Map<Object, Object> stations = new HashMap<Object, Object>();
        for (int i = 0; i < 2; i++) {
            // The two callbacks can arrive in either order, so they are keyed by callback name
            // instead of awaited in sequence.
            Object[] event = events.poll(10, TimeUnit.SECONDS);
            stations.put(event[0], ((Object[]) event[1])[0]);
        }
        // Each callback must carry the station that its own request was given.
        assertSame(krdo, stations.get("radioStationCurrentSongReceived"));
        assertSame(kjzz, stations.get("radioStationLastTenSongsReceived"));
    }

    @Test
    public void rssFeedsWithThumbnails() throws Exception {
        // The RSS URL comes from the parsed station list, so this test also depends on the
        // stations request.
        manager.requestRadioStationRssFeeds(stations().get(0));
        Vector<RssFeedsItem> items = ((RadioStation) await("radioStationRssFeedsReceived")[0]).getRssFeedsItems();
        assertEquals(3, items.size());
        assertEquals("Morning show moves to six", items.get(0).getTitle());
        assertEquals(SITE + "images/thumb-show.png", items.get(1).getThumbnailUrl());
        // Thumbnails are downloaded and decoded into images; 16 is the decoded width in pixels.
        assertEquals(16, items.get(0).getThumbnailImage().getWidth());
        assertNotNull(items.get(1).getThumbnailImage());
        // The third item's thumbnail is not on the server: the item comes without an image.
        assertEquals("Studio tour", items.get(2).getTitle());
        // A thumbnail that cannot be fetched leaves only that item's image null, and the feed is
        // still delivered.
        assertNull(items.get(2).getThumbnailImage());
    }

    @Test
    public void appTheme() throws Exception {
        manager.requestAppTheme(SITE + "apptheme.xml");
        ThemeContent theme = ((AppTheme) await("appThemeReceived")[0]).getThemeContent();
        assertEquals("Night", theme.getThemeName());
        assertEquals("#FFCC00", theme.getNowPlayingTextColor());
    }

    @Test
    public void missingDocumentsReachHandleException() throws Exception {
        manager.requestLoadingMessage(SITE + "missing.xml");
        Object[] failure = await("handleException");
        // A missing document reaches the listener as an IOException together with the command that
        // failed.
        assertTrue(failure[0] instanceof IOException);
        assertEquals(ConnectionManager.CMD_LOADING_MSG, failure[1]);

        manager.requestAppTheme(SITE + "missing.xml");
        assertEquals(ConnectionManager.CMD_APP_THEME, await("handleException")[1]);
        // After reporting the failure, the app-theme job also calls appThemeReceived with a null
        // theme.
        assertNull(await("appThemeReceived")[0]);
    }
}
