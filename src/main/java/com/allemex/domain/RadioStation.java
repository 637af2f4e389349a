/*
 * Holds one station. The call sign, ad, website and RSS feed come from the stations list. The
 * other fields stay at null or 0 until the matching request fills them in, and the setters keep
 * the given objects themselves.
 */
package com.allemex.domain;

import java.util.Vector;

/**
 * A station as the stations list describes it, and what the requests on it bring back.
 */
public class RadioStation {
    private String mCallSign;
    private String mAd;
    private String mWebSiteUrl;
    private String mRssFeeds;
    /**
     * Stays 0 until provisioning sets it; XmlStationMount also reports 0 when the document gives
     * no status code.
     */
    private int mProvisioningStatusCode;
    /**
     * Stays null before provisioning. The servers are kept in the order the provisioning document
     * lists them, and the first is the one played.
     */
    private RadioStationServersList mRadioStationServers;
    private Advertisement mAdvertisement;
    private StationLinks mStationLinks;
    /**
     * Holds the songs in the order XmlLastSong read them.
     */
    private Vector<LastSong> mLastTenSongs;
    private Vector<RssFeedsItem> mRssFeedsItems;
    /**
     * CurrentSongCell is built from this song once the current-song request has filled it in.
     */
    private LastSong mCurrentSong;

    public String getCallSign() {
        return mCallSign;
    }
    public void setCallSign(String callSign) {
        this.mCallSign = callSign;
    }
    /**
     * The ad reference: a name after the caller's ad URL, an absolute URL, or a .json URL.
     */
    public String getAd() {
        // Returned exactly as the stations list gave it, trimmed.
        return mAd;
    }
    public void setAd(String ad) {
        this.mAd = ad;
    }
    public String getWebSiteUrl() {
        return mWebSiteUrl;
    }
    public void setWebSiteUrl(String webSiteUrl) {
        this.mWebSiteUrl = webSiteUrl;
    }
    /**
     * The URL of the station's RSS feed.
     */
    public String getRssFeeds() {
        return mRssFeeds;
    }
    public void setRssFeeds(String rssFeeds) {
        this.mRssFeeds = rssFeeds;
    }
    public int getProvisioningStatusCode() {
        return mProvisioningStatusCode;
    }
    public void setProvisioningStatusCode(int provisioningStatusCode) {
        this.mProvisioningStatusCode = provisioningStatusCode;
    }
    public RadioStationServersList getRadioStationServers() {
        return mRadioStationServers;
    }
    public void setRadioStationServers(RadioStationServersList radioStationServers) {
        this.mRadioStationServers = radioStationServers;
    }
    public Advertisement getAdvertisement() {
        return mAdvertisement;
    }
    public void setAdvertisement(Advertisement advertisement) {
        this.mAdvertisement = advertisement;
    }
    public StationLinks getStationLinks() {
        return mStationLinks;
    }
    public void setStationLinks(StationLinks stationLinks) {
        this.mStationLinks = stationLinks;
    }
    public Vector<LastSong> getLastTenSongs() {
        return mLastTenSongs;
    }
    public void setLastTenSongs(Vector<LastSong> lastTenSongs) {
        this.mLastTenSongs = lastTenSongs;
    }
    public Vector<RssFeedsItem> getRssFeedsItems() {
        return mRssFeedsItems;
    }
    public void setRssFeedsItems(Vector<RssFeedsItem> rssFeedsItems) {
        this.mRssFeedsItems = rssFeedsItems;
    }
    public LastSong getCurrentSong() {
        return mCurrentSong;
    }
    public void setCurrentSong(LastSong currentSong) {
        this.mCurrentSong = currentSong;
    }
}
