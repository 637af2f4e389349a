package com.allemex.media;

import android.os.Handler;
import android.os.Looper;

import com.wellevel.media.IMediaPlayer;
import com.wellevel.media.IMediaPlayerListener;

import java.io.File;

/**
 * The one player of a station's stream. RadioStreamWriter downloads the stream, without its
 * metadata, into chunk files that alternate between two players: while one chunk plays the next
 * is written, and it starts when the playing one completes. Players are driven on the main thread.
 */
public final class RadioPlayer implements DataWriterListener, IMediaPlayerListener {

    private static RadioPlayer sPlayer;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final RadioStreamWriter mWriter = RadioStreamWriter.getInstance();
    private RadioPlayerListener mRadioPlayerListener;
    private IMediaPlayer mFirstPlayer;
    private IMediaPlayer mSecondPlayer;
    private String mSourcePath;
    /**
     * Written on the main thread and read on the writer thread in onConnectionError, hence
     * volatile.
     */
    private volatile boolean mStopped = true;
    /** The command whose chunk plays now, 0 for none. */
    private int mPlaying;
    /** A written chunk waiting for the playing one to complete. */
    private int mPendingCommand;
    private File mPendingFile;

    private RadioPlayer() {
    }

    public static synchronized RadioPlayer getPlayer() {
        if (sPlayer == null) {
            sPlayer = new RadioPlayer();
        }
        return sPlayer;
    }

    public void setRadioPlayerListener(RadioPlayerListener listener) {
        mRadioPlayerListener = listener;
    }

    public RadioPlayerListener getRadioPlayerListener() {
        return mRadioPlayerListener;
    }

    /**
     * Plays the stream at streamUrl, stopping what plays first. Call it on the main thread.
     */
    public void play(String streamUrl) {
        // Stopping first drops the old stream's pending chunk and any queued callbacks before the
        // new download starts.
        if (!mStopped) {
            stop();
        }
        // Both players are made once, on the first play, and reused after that. stop() tests
        // mFirstPlayer so that it works before any play.
        if (mFirstPlayer == null) {
            mFirstPlayer = IMediaPlayer.createPlayer();
            mSecondPlayer = IMediaPlayer.createPlayer();
            mFirstPlayer.addListener(this);
            mSecondPlayer.addListener(this);
        }
        mStopped = false;
        mSourcePath = streamUrl;
        // The listener is set before the request so that the first chunk's callback reaches this
        // player.
        mWriter.setDataWriterListener(this);
        mWriter.requestWriteFirstPlayerData(streamUrl);
    }

    /**
     * Stops both players and the download, and removes the chunk files. Call it on the main thread.
     */
    public void stop() {
        mStopped = true;
        // This drops chunkWritten and error runnables posted for the old stream. Without it, a
        // queued chunk could play after the next play() has cleared mStopped.
        mHandler.removeCallbacksAndMessages(null);
        mPlaying = 0;
        mPendingFile = null;
        if (mFirstPlayer != null) {
            mFirstPlayer.stop();
            mSecondPlayer.stop();
        }
        mWriter.stopAll();
    }

    @Override
    public void finishWriting(final int command, final File file, int bufferSize) {
        // This is called on the writer thread, and the players are only driven on the main thread.
        mHandler.post(new Runnable() {
            public void run() {
                chunkWritten(command, file);
            }
        });
    }

    @Override
    public void onDataWriting(int command) {
    }

    /**
     * Errors caused by stop(), which closes the stream under the writer, are not reported.
     */
    @Override
    public void onConnectionError() {
        // This is a quick check on the writer thread. It is checked again on the main thread,
        // because stop() may run between the two.
        if (mStopped) {
            return;
        }
        mHandler.post(new Runnable() {
            public void run() {
                if (!mStopped) {
                    stop();
                    if (mRadioPlayerListener != null) {
                        mRadioPlayerListener.onConnectionError();
                    }
                }
            }
        });
    }

    /**
     * A player going from playing to stopped has completed its chunk: the waiting one starts.
     */
    @Override
    public void onMediaPlayerStateChanged(int oldState, int newState) {
        // stop() sets mStopped before stopping the players, so its own PLAYING to STOPPED changes
        // never start the pending chunk.
        if (mStopped || oldState != IMediaPlayer.STATE_PLAYING || newState != IMediaPlayer.STATE_STOPPED) {
            return;
        }
        mPlaying = 0;
        if (mPendingFile != null) {
            File file = mPendingFile;
            mPendingFile = null;
            playChunk(mPendingCommand, file);
        }
    }

    private void chunkWritten(int command, File file) {
        if (mStopped) {
            return;
        }
        // Only the first chunk is short, so that playback starts soon.
        mWriter.isFirst = true;
        if (mPlaying == 0) {
            playChunk(command, file);
        } else {
            // At most one chunk waits, because the next write is only requested when a chunk
            // starts playing.
            mPendingCommand = command;
            mPendingFile = file;
        }
    }

    private void playChunk(int command, File file) {
        // Any command other than FIRST_PLAYER selects the second player.
        IMediaPlayer player = (command == RadioStreamWriter.FIRST_PLAYER) ? mFirstPlayer : mSecondPlayer;
        player.setDataSource(file.getAbsolutePath());
        player.start();
        mPlaying = command;
        // The other player's chunk is written while this one plays.
        if (command == RadioStreamWriter.FIRST_PLAYER) {
            mWriter.requestWriteSecondPlayerData(mSourcePath);
        } else {
            mWriter.requestWriteFirstPlayerData(mSourcePath);
        }
    }
}
