/*
 * Holds one RSS feed item: its text fields, a thumbnail link with the image fetched from it, and a
 * publication time. Every object field stays null until set.
 */
package com.allemex.domain;

import android.graphics.Bitmap;

/**
 * One item of a station's RSS feed; the timestamp is the item's pubDate in epoch milliseconds.
 */
public class RssFeedsItem {
    private String mTitle;
    private String mLink;
    private String mDescription;
    private String mCreator;
    private String mContent;
    /**
     * Parser hands over the url attribute when a field's text is empty, so media:thumbnail, which
     * is written as a url attribute only, still yields a link.
     */
    private String mThumbnailUrl;
    /**
     * Stays null until the image at the thumbnail url has been fetched.
     */
    private Bitmap mThumbnailImage;
    /**
     * Holds epoch milliseconds, so a pubDate one second after the epoch is stored as 1000. The
     * value is 0 until it is set.
     */
    private long mTimestamp;

    public String getTitle() {
        return mTitle;
    }
    public void setTitle(String title) {
        this.mTitle = title;
    }
    public String getLink() {
        return mLink;
    }
    public void setLink(String link) {
        this.mLink = link;
    }
    public String getDescription() {
        return mDescription;
    }
    public void setDescription(String description) {
        this.mDescription = description;
    }
    public String getCreator() {
        return mCreator;
    }
    public void setCreator(String creator) {
        this.mCreator = creator;
    }
    public String getContent() {
        return mContent;
    }
    public void setContent(String content) {
        this.mContent = content;
    }
    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }
    public void setThumbnailUrl(String thumbnailUrl) {
        this.mThumbnailUrl = thumbnailUrl;
    }
    public Bitmap getThumbnailImage() {
        return mThumbnailImage;
    }
    public void setThumbnailImage(Bitmap thumbnailImage) {
        this.mThumbnailImage = thumbnailImage;
    }
    public long getTimestamp() {
        return mTimestamp;
    }
    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }
}
