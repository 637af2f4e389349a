package com.wellevel.media;

/**
 * Observer of an IMediaPlayer: told of each change of its public state (IMediaPlayer.STATE_*).
 */
public interface IMediaPlayerListener {

    /**
     * RadioPlayer takes PLAYING to STOPPED as the end of a chunk.
     */
    void onMediaPlayerStateChanged(int oldState, int newState);
}
