/*
 * Runs the app's network requests for loading messages, station lists, themes, ads, station links,
 * song history and RSS feeds, each on its own background thread. A request method stores its
 * inputs and a command code on the shared singleton, then start() clones it and runs the clone.
 * run() then switches on the copied command, fetches a document through Connector, turns it into
 * domain objects with the matching Xml parser, and reports through the one static
 * ConnectionListener. Station-based results are written into the RadioStation passed in before the
 * listener is called. That object is the caller's own, because the clone is shallow.
 * provisionRadioStation is the exception: it does the provisioning fetch directly on the caller's
 * thread.
 */
package com.allemex.io;

import android.graphics.Bitmap;
import android.util.Log;

import com.allemex.data.xml.XmlAdvertisement;
import com.allemex.data.xml.XmlAppTheme;
import com.allemex.data.xml.XmlLastSong;
import com.allemex.data.xml.XmlLoadingMessage;
import com.allemex.data.xml.XmlRssFeedsItem;
import com.allemex.data.xml.XmlStationLinks;
import com.allemex.data.xml.XmlStationMount;
import com.allemex.data.xml.XmlStationsList;
import com.allemex.data.xml.XmlThemeContentList;
import com.allemex.domain.Advertisement;
import com.allemex.domain.AppTheme;
import com.allemex.domain.LastSong;
import com.allemex.domain.LoadingMessage;
import com.allemex.domain.RadioStation;
import com.allemex.domain.RadioStationServersList;
import com.allemex.domain.RadioStationsList;
import com.allemex.domain.RssFeedsItem;
import com.allemex.domain.StationLinks;
import com.allemex.domain.ThemeList;
import com.allemex.util.StringUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Cloneable is what lets start() copy the singleton with Object.clone. That copy is field by
 * field, so station and listener references are shared, not duplicated.
 */
public class ConnectionManager implements Runnable, Cloneable {

    /**
     * Command codes stored in mCommand. run() picks its branch by them, and handleException
     * receives them to tell which request failed. A code with no case in run() falls to default,
     * and its thread ends without a callback.
     */
    public static final int CMD_LOADING_MSG = 10;
    public static final int CMD_STATIONS_LIST = 11;
    public static final int CMD_SERVERS_LIST = 12;
    public static final int CMD_ADVERTISEMENT = 13;
    public static final int CMD_WEB_CONNECTION = 14;
    public static final int CMD_AD_URL_VALIDATION = 15;
    public static final int CMD_THEME_CONTENT_LIST = 17;
    public static final int CMD_STATION_LINKS = 18;
    public static final int CMD_LAST10SONGS = 19;
    public static final int CMD_RSS_FEEDS = 20;
    public static final int CMD_CURRENT_SONG = 21;
    public static final int CMD_APP_THEME = 22;

    private static final String LOG_TAG = "ConnectionManager";

    /**
     * The single instance, created lazily by ConnectionManagerFactory under its lock.
     */
    private static ConnectionManager manager = null;

    /**
     * Set by start() to the latest request thread and cleared by cancel().
     */
    private Thread mMostRecent;
    private static ConnectionListener mConnectionListener;
    /**
     * Request inputs. Each stays set until the next request of the same kind overwrites it, and a
     * request's thread sees the values as they were when its start() cloned them.
     */
    private String mLoadingMsgUrl;

    private String mStationsListUrl;
    private String mAdUrl;
    private String mAppThemeUrl;
    private String mThemeListUrl;
    private String mStationLinksUrl;
    /**
     * When not null, this replaces the call sign as the key appended to mStationLinksUrl.
     */
    private String mPlayerWebAdminConfig;

    /**
     * Set by every station-based request. Because the clone is shallow, the station a thread fills
     * in is the caller's own object, not a copy.
     */
    private RadioStation mRadioStation;

    /**
     * This is written by every request method on the caller's thread and read by run() on the
     * request's own copy. It also tags which command an exception belongs to in handleException.
     */
    public int mCommand;

    private static class ConnectionManagerFactory {
        /**
         * The null check and creation run under the class lock of ConnectionManagerFactory, so
         * concurrent first calls still build just one instance.
         */
        public static synchronized ConnectionManager getUniqueInstance() {
            if (manager == null) {
                manager = new ConnectionManager();
            }
            return manager;
        }
    }

    public static ConnectionManager getInstance() {
        return ConnectionManagerFactory.getUniqueInstance();
    }

    public void requestLoadingMessage(String loadingMessageUrl) {
        mLoadingMsgUrl = loadingMessageUrl;
        mCommand = CMD_LOADING_MSG;
        this.start();
    }

    public void requestThemeContentList(String themesListUrl) {
        mThemeListUrl = themesListUrl;
        mCommand = CMD_THEME_CONTENT_LIST;
        this.start();
    }

    public void requestStationsListContent(String stationsListUrl) {
        mStationsListUrl = stationsListUrl;
        mCommand = CMD_STATIONS_LIST;
        this.start();
    }

    public void requestStationServersList(RadioStation radioStation) {
        mRadioStation = radioStation;
        mCommand = CMD_SERVERS_LIST;
        this.start();
    }

    public void requestStationAdvertisement(RadioStation radioStation, String sAdUrl) {
        mRadioStation = radioStation;
        mAdUrl = sAdUrl;
        mCommand = CMD_ADVERTISEMENT;
        this.start();
    }

    public void requestAdUrlValidation(RadioStation radioStation) {
        mRadioStation = radioStation;
        mCommand = CMD_AD_URL_VALIDATION;
        this.start();
    }

    public void requestRadioStationLinks(RadioStation radioStation, String sLinksUrl) {
        // Passes null so the links key falls back to the call sign instead of reusing a config
        // value left from an earlier call.
        requestRadioStationLinks(radioStation, sLinksUrl, null);
    }

    public void requestRadioStationLinks(RadioStation radioStation, String sLinksUrl, String sPlayerWebAdminConfig) {
        mRadioStation = radioStation;
        mStationLinksUrl = sLinksUrl;
        mPlayerWebAdminConfig = sPlayerWebAdminConfig;
        mCommand = CMD_STATION_LINKS;
        this.start();
    }

    public void requestLastTenSongs(RadioStation radioStation) {
        mRadioStation = radioStation;
        mCommand = CMD_LAST10SONGS;
        this.start();
    }

    public void requestRadioStationRssFeeds(RadioStation radioStation) {
        mRadioStation = radioStation;
        mCommand = CMD_RSS_FEEDS;
        this.start();
    }

    public void requestCurrentSong(RadioStation radioStation) {
        mRadioStation = radioStation;
        mCommand = CMD_CURRENT_SONG;
        this.start();
    }

    public void requestAppTheme(String appThemeUrl) {
        mAppThemeUrl = appThemeUrl;
        mCommand = CMD_APP_THEME;
        this.start();
    }

    public void requestWebConnection(String requestLink) {
        mCommand = CMD_WEB_CONNECTION;
        this.start();
    }

    @Override
    public void run() {

        // mCommand here is the clone's copy, fixed at the moment start() ran, so later requests
        // cannot change which branch this thread takes.
        switch (mCommand) {

            case CMD_LOADING_MSG:
                try {

                    Document doc = Connector.connectionRequest(mLoadingMsgUrl);
                    LoadingMessage loadingMessage = new XmlLoadingMessage()
                            .getAppLoadingMessage(doc);
                    getConnectionListener().loadingMessageReceived(loadingMessage);

                } catch (Exception e) {
                    getConnectionListener().handleException(e, mCommand);
                    Log.e(LOG_TAG, "CMD_LOADING_MSG exception: " + e);
                }

                break;

            case CMD_STATIONS_LIST:
                try {
                    Document doc = Connector.connectionRequest(mStationsListUrl);
                    XmlStationsList xmlStationsList = new XmlStationsList();
                    RadioStationsList radioStationsList = xmlStationsList.getStationsListConfig(doc);
                    getConnectionListener().radioStationsReceived(radioStationsList);
                } catch (Exception e) {
                    getConnectionListener().handleException(e, mCommand);
                    Log.e(LOG_TAG, "CMD_STATIONS_LIST exception: " + e);
                    Log.e(LOG_TAG, "CMD_STATIONS_LIST url: " + mStationsListUrl);
                }

                break;

            case CMD_SERVERS_LIST:
                try {

                    XmlStationMount xmlStationMount = new XmlStationMount();
                    // Example: a station with call sign WXYZ produces a query ending in
                    // version=1.2&callsign=WXYZ.
                    String pars = "callsign=" + mRadioStation.getCallSign();
                    Document doc = Connector
                            .connectionRequest("http://provisioning.radio-api.example/player/livestream?version=1.2&" + pars);

                    RadioStationServersList radioStationServerList = xmlStationMount
                            .getServersListConfig(doc);

                    // The status is read from the parser after getServersListConfig has consumed
                    // the document. On success the servers go only into the station, and no
                    // listener method is called.
                    if (xmlStationMount.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        mRadioStation.setRadioStationServers(radioStationServerList);
                    } else {
                        getConnectionListener().handleException(
                                new Exception("Unable to provision this station"), CMD_SERVERS_LIST);
                    }

                } catch (Exception e) {
                    // Exceptions in this branch are only logged; the listener is not told.
                    Log.e(LOG_TAG, "CMD_SERVERS_LIST exception: " + e);
                }

                break;

            case CMD_ADVERTISEMENT:

                try {
                    Advertisement adv;

                    // An ad value containing .json after its first character, such as ads/x.json,
                    // takes the JSON route with an AG_LT query parameter built from the current
                    // time. A value starting with .json does not take that route.
                    if ( (mRadioStation.getAd() != null) && (mRadioStation.getAd().indexOf(".json") > 0)) {
                        adv = Connector.getJsonAdvertisement(mRadioStation.getAd() + "?AG_LT=" + StringUtil.StringToDate( String.valueOf(System.currentTimeMillis()) ));
                    } else {
                        Document doc;

                        if ((mRadioStation.getAd() != null) && (mRadioStation.getAd().indexOf("http://") >= 0)) {
                            String url = mRadioStation.getAd().trim();

                            url = StringUtil.replaceAll(url, '|', '/');
                            doc = Connector.connectionRequest(url);
                        } else {
                            // Any other value is treated as a path appended to the base mAdUrl
                            // given with the request.
                            doc = Connector.connectionRequest(mAdUrl + mRadioStation.getAd());
                        }

                        adv = (new XmlAdvertisement()).getAdvertisement(doc);
                    }

                    //Getting the ad image.
                    if ( (adv != null && adv.getImageLink()!=null) ) {
                        adv.setImage( Connector.requestServerImage( adv.getImageLink() ) );
                    }

                    mRadioStation.setAdvertisement(adv);
                    getConnectionListener().radioStationAdvertisementReceived(mRadioStation);

                } catch (IOException e) {
                    // Both catch blocks report to the listener the same way; only the log text
                    // differs.
                    getConnectionListener().handleException(e, mCommand);
                    Log.e(LOG_TAG, "CMD_ADVERTISEMENT ioexception: " + e);
                } catch (Exception e) {
                    getConnectionListener().handleException(e, mCommand);
                    Log.e(LOG_TAG, "CMD_ADVERTISEMENT exception: " + e);
                }

                break;

            case CMD_THEME_CONTENT_LIST:
                try {
                    Document doc = Connector.connectionRequest(mThemeListUrl);
                    XmlThemeContentList xmlThemeContentList = new XmlThemeContentList();
                    ThemeList themesList = xmlThemeContentList.getThemeListConfig(doc);
                    getConnectionListener().themeContentListReceived(themesList);
                } catch (Exception e) {
                    getConnectionListener().handleException(e, mCommand);
                    Log.e(LOG_TAG, "CMD_THEMES_LIST exception: " + e);
                }

                break;

            case CMD_STATION_LINKS:
                try {
                    String sCallSign = (mPlayerWebAdminConfig == null) ? mRadioStation.getCallSign() : mPlayerWebAdminConfig;
                    String sLinksUrl = mStationLinksUrl + sCallSign;
                    Document doc = Connector.connectionRequest(sLinksUrl);
                    XmlStationLinks xmlStationLinks = new XmlStationLinks();
                    StationLinks stationLink = xmlStationLinks.getStationLinksConf(doc);
                    mRadioStation.setStationLinks(stationLink);

                    //No links came back: retry without the DROID suffix.
                    if ( (stationLink.getLinksTable() == null) || (stationLink.getLinksTable().size() <= 0) )
                    {
                        String sPref = "DROID";

                        // Example: if sLinksUrl ends in WXYZDROID, the second request asks for the
                        // same URL ending in WXYZ. This happens at most once, and its result is
                        // stored even if it is also empty.
                        if (sLinksUrl.endsWith(sPref))
                        {
                            String sNewLink = sLinksUrl.substring(0, sLinksUrl.length() - sPref.length());
                            doc = Connector.connectionRequest(sNewLink);
                            xmlStationLinks = new XmlStationLinks();
                            stationLink = xmlStationLinks.getStationLinksConf(doc);
                            mRadioStation.setStationLinks(stationLink);
                        }
                    }


                } catch (Exception e) {

                    // On any failure, the station gets a links table with a single Website entry
                    // pointing at its own website URL.
                    Hashtable<String, String> linksItems = new Hashtable<String, String>();
                    linksItems.put("Website", mRadioStation.getWebSiteUrl());
                    StationLinks websiteLink = new StationLinks();
                    websiteLink.setLinksTable(linksItems);
                    mRadioStation.setStationLinks(websiteLink);

                    Log.e(LOG_TAG, "CMD_STATION_LINKS exception: " + e );
                }

                // This sits outside the try, so the listener hears back after a first success,
                // after a retry and after the fallback alike.
                getConnectionListener().radioStationLinksReceived(mRadioStation);

                break;

            case CMD_LAST10SONGS:

                try {

                    String sCallSign = mRadioStation.getCallSign();
                    // Asks for up to 10 tracks; CMD_CURRENT_SONG uses the same parser but asks for
                    // 1.
                    String sUrl = "http://publicapi.radio-api.example/public/nowplaying?mountName=" + sCallSign + "&numberToFetch=10&eventType=track";
                    Document doc = Connector.connectionRequest(sUrl);

                    XmlLastSong xmlLastSong = new XmlLastSong();
                    Vector<LastSong> songs = xmlLastSong.getLastTenSongsConfig(doc);

                    mRadioStation.setLastTenSongs(songs);
                    getConnectionListener().radioStationLastTenSongsReceived(mRadioStation);

                } catch (IOException e1) {
                    // Only an IOException is reported as an error. Any other failure still reports
                    // the station, with whatever song list it held before.
                    getConnectionListener().handleException(e1, mCommand);
                    Log.e(LOG_TAG, "CMD_LAST10SONGS IOException: " + e1 );
                } catch (Exception e) {
                    getConnectionListener().radioStationLastTenSongsReceived(mRadioStation);
                    Log.e(LOG_TAG, "CMD_LAST10SONGS exception: " + e );
                }

                break;

            case CMD_RSS_FEEDS:

                try {

                    String sRssFeed = mRadioStation.getRssFeeds();

                    Document docRssXml = Connector.connectionRequest(sRssFeed);

                    XmlRssFeedsItem xmlRssFeedItem = new XmlRssFeedsItem();
                    Vector<RssFeedsItem> rssFeedItems = xmlRssFeedItem.getRssFeedsConfig(docRssXml);

                    Bitmap bmpRemoteImage = null;

                    for (RssFeedsItem rssFeedItem: rssFeedItems) {

                        if ( (rssFeedItem != null) && (rssFeedItem.getThumbnailUrl() != null) ) {

                            // Thumbnails are fetched one after another on this thread, and an item
                            // whose fetch returns null keeps no image. An exception from any fetch
                            // ends the whole command before the items are stored.
                            bmpRemoteImage = Connector.requestServerImage(rssFeedItem.getThumbnailUrl());

                            if (bmpRemoteImage != null) {
                                rssFeedItem.setThumbnailImage(bmpRemoteImage);
                            }

                        }

                    }
                    mRadioStation.setRssFeedsItems(rssFeedItems);
                    getConnectionListener().radioStationRssFeedsReceived(mRadioStation);

                } catch (IOException e1) {
                    getConnectionListener().handleException(e1, mCommand);
                    Log.e(LOG_TAG, "CMD_RSS_FEEDS IOException: " + e1 );
                } catch (Exception e) {
                    // Non-IO failures clear the station's feed items before reporting, so the
                    // listener sees a null list rather than the previous one.
                    mRadioStation.setRssFeedsItems(null);
                    getConnectionListener().radioStationRssFeedsReceived(mRadioStation);
                    Log.e(LOG_TAG, "CMD_RSS_FEEDS exception: " + e );
                }

                break;

            case CMD_CURRENT_SONG:

                try {

                    String sCallSign = mRadioStation.getCallSign();
                    String sUrl = "http://publicapi.radio-api.example/public/nowplaying?mountName=" + sCallSign + "&numberToFetch=1&eventType=track";
                    Document doc = Connector.connectionRequest(sUrl);

                    XmlLastSong xmlLastSong = new XmlLastSong();
                    Vector<LastSong> songs = xmlLastSong.getLastTenSongsConfig(doc);

                    // An empty result leaves the station's current song as it was.
                    if (songs.size() > 0) {
                        mRadioStation.setCurrentSong(songs.get(0));
                    }

                    getConnectionListener().radioStationCurrentSongReceived(mRadioStation);

                } catch (IOException e1) {

                    if (mRadioStation != null) {
                        getConnectionListener().radioStationCurrentSongReceived(mRadioStation);
                        Log.e(LOG_TAG, "CMD_CURRENT_SONG IOException: " + e1 );
                    }

                } catch (Exception e) {
                    // As after an IOException, the station comes back with its song unchanged.
                    if (mRadioStation != null) {
                        getConnectionListener().radioStationCurrentSongReceived(mRadioStation);
                    } else {
                        // A null station fails with NullPointerException at getCallSign, before
                        // any I/O, so that case lands here and goes to handleException.
                        getConnectionListener().handleException(e, mCommand);
                    }
                    Log.e(LOG_TAG, "CMD_CURRENT_SONG exception: " + e );
                }

                break;

            case CMD_APP_THEME:

                // This stays null if the fetch or parse fails. appThemeReceived is then called
                // with null right after handleException, so the listener must accept a null theme.
                AppTheme appTheme = null;

                try {
                    Document docAppTheme = Connector.connectionRequest( mAppThemeUrl );
                    appTheme = new XmlAppTheme().getApplicationTheme(docAppTheme);

                } catch (Exception e) {
                    getConnectionListener().handleException(e, mCommand);
                    Log.e(LOG_TAG, "CMD_APP_THEME exception: " + e );
                }

                getConnectionListener().appThemeReceived(appTheme);
                break;

            default:
                break;
        }
    }

    /**
     * Runs on the calling thread instead of through start(), so the caller waits for the fetch and
     * parse. Unlike the CMD_SERVERS_LIST branch, it also stores the status code on the station. It
     * reports each failure to handleException, tagged CMD_SERVERS_LIST.
     */
    public void provisionRadioStation(RadioStation radioStation) {

        try {
            String sCallSign = radioStation.getCallSign();

            XmlStationMount xmlStationMount = new XmlStationMount();
            String pars = "callsign=" + sCallSign;
            Document doc = Connector.connectionRequest(
                                                        "http://provisioning.radio-api.example/player/livestream?version=1.2&" + pars);

            RadioStationServersList radioStationServerList = xmlStationMount
                    .getServersListConfig(doc);

            radioStation.setProvisioningStatusCode(xmlStationMount.getStatusCode());

            if (xmlStationMount.getStatusCode() == HttpURLConnection.HTTP_OK) {
                radioStation.setRadioStationServers(radioStationServerList);
            } else {
                getConnectionListener().handleException(
                        new Exception("Unable to provision this station"), CMD_SERVERS_LIST);
            }

        } catch (IOException e) {
            getConnectionListener().handleException(e, CMD_SERVERS_LIST);
            Log.e(LOG_TAG, "provisionRadioStation Exception: " + e);
        } catch (Exception e) {
            getConnectionListener().handleException(e, CMD_SERVERS_LIST);
            Log.e(LOG_TAG, "provisionRadioStation Exception: " + e);
        }



    }

    /**
     * Every request method funnels through here. The new thread runs a copy of the singleton made
     * now, so run() reads the command, URLs and station of this request, whatever later requests
     * set.
     */
    public synchronized void start() {
        // Forgets the previous thread before the new one is recorded.
        cancel();
        try {
            // The clone is taken after cancel(), so its own mMostRecent is null. Being shallow, it
            // shares mRadioStation with the singleton.
            mMostRecent = new Thread((ConnectionManager) clone());
        } catch (CloneNotSupportedException e) {
            // Object.clone does not throw for a Cloneable class, so this wrap only meets the
            // checked exception.
            throw new IllegalStateException(e);
        }
        mMostRecent.start();
    }

    public void stop() {
        cancel();
    }

    /**
     * This does not interrupt the thread. A request already started runs to the end of run() and
     * still calls the listener.
     */
    private void cancel() {

        mMostRecent = null;
    }

    /**
     * Returns the station last set on the singleton by a request or by setRadioStation. That may
     * differ from the one a running request is filling in.
     */
    public RadioStation getRadioStation() {
        return mRadioStation;
    }

    /**
     * This replaces the station that later requests report. A request already made keeps its own.
     */
    public void setRadioStation(RadioStation station) {
        this.mRadioStation = station;
    }

    /**
     * There is a single listener for all commands. Setting a new one redirects callbacks from any
     * thread still running, since the requests' copies share this static field.
     */
    public void setConnectionListener(ConnectionListener listener) {
        mConnectionListener = listener;
    }

    /**
     * Returns null until setConnectionListener has run, and run() calls it without a null check.
     */
    public ConnectionListener getConnectionListener() {
        return mConnectionListener;
    }

}
