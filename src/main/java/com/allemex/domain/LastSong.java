/*
 * Holds a song's title and artist, each null when its element was missing from the document.
 */
package com.allemex.domain;

/**
 * One song a station played or plays now.
 */
public class LastSong {
    private String mSongTitle;
    private String mArtisteName;

    public String getSongTitle() {
        return mSongTitle;
    }
    public void setSongTitle(String songTitle) {
        this.mSongTitle = songTitle;
    }
    public String getArtisteName() {
        return mArtisteName;
    }
    public void setArtisteName(String artisteName) {
        this.mArtisteName = artisteName;
    }
}
