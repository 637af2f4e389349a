package com.wellevel.media;

import android.content.Context;
import android.media.AudioManager;

import java.util.Iterator;
import java.util.Vector;

/**
 * MediaPlayer interface.
 *
 * Represents a "media player engine" (Native platform-specific instance is created using the static method).
 * A MediaPlayer has an URL set, and can only play one such URL at one given time.
 */
public abstract class IMediaPlayer {

    /**
     * Constants to use a "sound format" for the category instances and broadcasting streams.
     */
    public static final int SOUND_FORMAT_MP3 = 0;
    public static final int SOUND_FORMAT_AAC = 1;

    /**
     * Constant flag; when false, logging code guarded by it never runs.
     */
    public static final boolean LOG_ENABLED = false;

    /*
     * The complete list of possible MediaPlayer states (unified, for all MediaPlayer types).
     */
    // MediaPlayer is buffering
    public static final int STATE_BUFFERING = 0;
    // MediaPlayer encountered an error
    public static final int STATE_ERROR = 1;
    // MediaPlayer is playing
    public static final int STATE_PLAYING = 2;
    // MediaPlayer has been released
    public static final int STATE_RELEASED = 3;
    // MediaPlayer is fresh new, or stopped (it can then "buffer" again)
    public static final int STATE_STOPPED = 4;

    /*
     * The complete list of error code.
     */
    public static final int ERROR_NO_ERROR = 0;
    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_SERVER_DIED = 2;
    public static final int ERROR_FILE_NOT_FOUND = 3;
    public static final int ERROR_DECODER_ERROR = 4;

    /**
     * Read only through getErrorCode(), which hides it unless the state is STATE_ERROR.
     */
    protected int mErrorCode = ERROR_UNKNOWN;

    // Logging TAG
    private static final String LOG_TAG = "IMediaPlayer";

    // Current state
    private int mState = STATE_STOPPED;

    // MediaPlayerListeners instance holder
    protected Vector<IMediaPlayerListener> mListeners;

    /**
     * Constructor.
     */
    protected IMediaPlayer() {
        // A Vector gives synchronized add and remove, but notifying listeners still walks it with
        // a plain iterator.
        mListeners = new Vector<IMediaPlayerListener>();
    }

    /**
     * Static creation of MediaPlayer instances.
     */
    public static IMediaPlayer createPlayer() {
        // Without an argument a player is created for the AAC format. The format does not change
        // the player type returned.
        return createPlayer(SOUND_FORMAT_AAC);
    }

    /**
     * Increases the volume.
     */
    public static void ajustVolumeUp(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Steps the music stream by one notch. Flag 0 shows no volume UI and plays no sound.
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE, 0);
    }

    /**
     * Decreases the volume.
     */
    public static void ajustVolumeDown(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_LOWER, 0);
    }
    /**
     * Static creation of MediaPlayer instances; the sound format is currently ignored.
     */
    public static IMediaPlayer createPlayer(int soundFormat) {
        return new MediaPlayerGeneric();
    }

    /* PUBLIC METHODS */
    /**
     * Destructor.
     */
	@Override
    protected void finalize(){
        // Finalization releases the player, so a subclass that overrides finalize() without
        // calling release() leaves this step out.
        release();
    }

    /**
     * Accessor to error code.
     */
    public int getErrorCode() {
        // Outside STATE_ERROR this always returns ERROR_NO_ERROR, even though the stored code
        // stays set.
        return (mState == STATE_ERROR) ? mErrorCode : ERROR_NO_ERROR;
    }

    /**
     * Accessor to state.
     */
    public final int getState() {
        return mState;
    }

    /**
     * Adds a listener to the list o observers of this.
     */
    public final void addListener(IMediaPlayerListener listener){
        // The same listener is kept only once, so a second add does not cause a second
        // notification.
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    /**
     * Removes a listener to the list o observers of this.
     */
    public final void removeListener(IMediaPlayerListener listener){
        mListeners.remove(listener);
    }

    /**
     * Notify all the listeners that the state has chaged.
     */
    protected void notifyListeners(int oldState, int newState) {
        // A listener that adds or removes listeners during its callback changes the Vector under
        // this iterator, which makes it throw ConcurrentModificationException.
        Iterator<IMediaPlayerListener> iterator = mListeners.iterator();
        while (iterator.hasNext())
            iterator.next().onMediaPlayerStateChanged(oldState, newState);
    }

    /* ABSTRACT METHODS */

    /**
     * Set the source for future plays.
     */
    public abstract void setDataSource(String url);

    /**
     * Starts the previously selected data source for play.
     */
    public abstract void start();

    /**
     * Stops playing URL (not stream), so that the player can start again.
     */
    public abstract void stop();

    /**
     * Releases the MediaPlayer.
     * MediaPlayer cannot be re-initialized.
     * MediaPlayer should never be used again after this.
     */
    public abstract void release();

    /* INTERNAL */
    protected final void setState(int state) {
        // Listeners hear only real changes. Setting the current state again notifies nobody.
        if (mState != state) {
            final int oldState = mState;
            mState = state;
            notifyListeners(oldState, state);
        }
    }

    /**
     * Table of allowed state moves. STATE_RELEASED is terminal: no move out of it is valid. An
     * unknown fromState is never valid. Nothing in the class calls this check, so setState() does
     * not enforce it.
     */
    private static final boolean isStateTransitionValid(int fromState, int toState) {
        boolean success = false;

        switch (fromState) {
            case STATE_BUFFERING:
                success = ((toState == STATE_PLAYING) ||
                            (toState == STATE_STOPPED) ||
                            (toState == STATE_ERROR));
                break;

            case STATE_ERROR:
                success = ((toState == STATE_BUFFERING) ||
                            (toState == STATE_RELEASED) ||
                            (toState == STATE_STOPPED));
                break;

            case STATE_PLAYING:
                success = ((toState == STATE_STOPPED) ||
                            (toState == STATE_ERROR));
                break;

            case STATE_RELEASED:
                success = false;
                break;

            case STATE_STOPPED:
                success = ((toState == STATE_RELEASED) ||
                            (toState == STATE_BUFFERING) ||
                            (toState == STATE_ERROR));
                break;

            default:
                break;
        }

        return success;
    }

    /**
     * Utilities to convert the "MediaPlayer enumerated state" into a string, mainly for logging purpose.
     */
    protected static final String stateToString(int state) {
        String stateToReturn;

        switch (state) {
            case STATE_BUFFERING:
                stateToReturn = "Buffering";
                break;

            case STATE_ERROR:
                stateToReturn = "Error";
                break;

            case STATE_PLAYING:
                stateToReturn = "Playing";
                break;

            case STATE_RELEASED:
                stateToReturn = "Released";
                break;

            case STATE_STOPPED:
                stateToReturn = "Stopped";
                break;

            default:
                stateToReturn = "Unknown";
                break;
        }

        return stateToReturn;
    }
}
