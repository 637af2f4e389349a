package com.allemex.media;

/**
 * The caller's side of RadioPlayer.
 */
public interface RadioPlayerListener {

    /** The stream's now-playing title changed or was repeated; called on a timer thread. */
    void updateNowPlayingMetaData(String nowPlaying);

    /** The stream failed while playing; playback has stopped. Called on the main thread. */
    void onConnectionError();
}
