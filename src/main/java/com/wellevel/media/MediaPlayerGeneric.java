package com.wellevel.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * This class will be used to play the audio.
 *  -> To use the most of the MediaPlayer logic they provide.
 */
public class MediaPlayerGeneric extends IMediaPlayer
                                implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{
    // Logging TAG
    private static final String LOG_TAG = "MediaPlayerGeneric";

    /**
     * Mirror of the platform MediaPlayer's lifecycle states, kept here because that player does
     * not report its own state.
     */
    private static final int ANDROID_PLAYER_STATE_END = 0;
    private static final int ANDROID_PLAYER_STATE_ERROR = 1;
    private static final int ANDROID_PLAYER_STATE_IDLE = 2;
    private static final int ANDROID_PLAYER_STATE_INITIALIZED = 3;
    private static final int ANDROID_PLAYER_STATE_PAUSED = 4;
    private static final int ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED = 5;
    private static final int ANDROID_PLAYER_STATE_PREPARED = 6;
    private static final int ANDROID_PLAYER_STATE_PREPARING = 7;
    private static final int ANDROID_PLAYER_STATE_STARTED = 8;
    private static final int ANDROID_PLAYER_STATE_STOPPED = 9;

    // These states are for internal use ONLY:
    // Each implementation uses its own "native" enum/constants to manage :
    //  - states (IDLE, INITIALIZED, ...)
    //  - errors
    private int mAndroidPlayerState = ANDROID_PLAYER_STATE_IDLE;

    /**
     * Set when stop() arrives during async preparation. Calling stop() on the platform player
     * while it is preparing is not allowed, so the stop is delayed until onPrepared().
     */
    private boolean mStopRequestedOnPrepared = false;

    private MediaPlayer mMediaPlayer;
    protected String mPath;

    /**
     * Constructor: Instantiation of the Android JAVA MediaPlayer.
     * Creates a new MediaPlayer object.
     * Sets its audio stream type and listeners.
     */
    protected MediaPlayerGeneric() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
    }

    /**
     * Tells whether AAC streams are supported.
     */
    public static final boolean supportsAAC() {
        return false;
    }

    /* PUBLIC METHODS */
    /**
     * Destructor: does not release the player.
     */
    @Override
    protected void finalize(){
    }

    /**
     * Sets the data source as a content Uri.
     */
    @Override
    public void setDataSource(String shoutcastOrMp3Url) {
        // The path is replaced only when it differs. A new path takes effect only on the next
        // start from IDLE, because only that branch passes it to the platform player.
        if ((mPath == null) || (mPath.compareTo(shoutcastOrMp3Url) != 0)) {
            mPath = shoutcastOrMp3Url;
        }
    }

    /**
     * Starts the previously selected data source for play.
     */
    @Override
    public void start() {
        // Each branch follows the platform lifecycle. Calling start() again while preparing or
        // playing does nothing, beyond cancelling a stop requested while preparing.
        switch (mAndroidPlayerState) {
            case ANDROID_PLAYER_STATE_IDLE: {
                // IDLE -> INITIALIZED at the end of setDataSource()
                // INITIALIZED -> PREPARING, then onPrepared/PREPARED and then START STARTED
                mediaPlayerSetDataSource(mPath);
                // A source that could not be set has been reported as an error, and the player is
                // IDLE again, where it cannot prepare.
                if (mAndroidPlayerState == ANDROID_PLAYER_STATE_INITIALIZED) {
                    mediaPlayerPrepareAsync();
                }

                break;
            }

            case ANDROID_PLAYER_STATE_INITIALIZED: {
                // INITIALIZED -> PREPARING, then onPrepared/PREPARED and then START STARTED
                mediaPlayerPrepareAsync();

                break;
            }

            case ANDROID_PLAYER_STATE_PAUSED: {
                // PAUSED -> STARTED
                mediaPlayerStart();

                break;
            }

            case ANDROID_PLAYER_STATE_PREPARING: {
                // A start after a stop requested while preparing cancels that stop.
                mStopRequestedOnPrepared = false;

                break;
            }

            case ANDROID_PLAYER_STATE_PREPARED:
            case ANDROID_PLAYER_STATE_STARTED: {
                // Idempotence: do nothing if being PREPARED, STARTED

                break;
            }

            default: {
                assertFailWrongState("play()", mAndroidPlayerState);

                break;
            }
        }
    }

    private void mediaPlayerSetDataSource(String dataSource) {
        try {
            mMediaPlayer.setDataSource(dataSource);
            // The state becomes INITIALIZED only if setDataSource did not throw. An IOException
            // is reported like the platform's own errors.
            onAndroidMediaPlayerStateChanged(ANDROID_PLAYER_STATE_INITIALIZED);
        }
        catch (IOException ex) {
            Log.e(LOG_TAG, "setDataSource() exception : " + ex);
            ex.printStackTrace();
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_IO, 0);
        }
    }

    private void mediaPlayerPrepareAsync() {
        mMediaPlayer.prepareAsync();
        // prepareAsync returns at once. The player stays in PREPARING (reported as buffering)
        // until onPrepared() or onError() fires.
        onAndroidMediaPlayerStateChanged(ANDROID_PLAYER_STATE_PREPARING);
    }

    private void mediaPlayerReset() {
        mMediaPlayer.reset();

        onAndroidMediaPlayerStateChanged(ANDROID_PLAYER_STATE_IDLE);
    }

    private void mediaPlayerStop() {
        mMediaPlayer.stop();

        onAndroidMediaPlayerStateChanged(ANDROID_PLAYER_STATE_STOPPED);

        // Reset right after stop, so the player always lands in IDLE, and the next start() sets
        // the data source and prepares again.
        mediaPlayerReset();
    }

    private void mediaPlayerStart() {
        mMediaPlayer.start();
        onAndroidMediaPlayerStateChanged(ANDROID_PLAYER_STATE_STARTED);
    }

    /**
     * Functionality used to stop a file to be played by the media player.
     */
    @Override
    public void stop() {
        switch (mAndroidPlayerState) {
            case ANDROID_PLAYER_STATE_IDLE:
            case ANDROID_PLAYER_STATE_INITIALIZED: {
                // back to IDLE
                mediaPlayerReset();

                break;
            }

            case ANDROID_PLAYER_STATE_PAUSED:
            case ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED:
            case ANDROID_PLAYER_STATE_PREPARED:
            case ANDROID_PLAYER_STATE_STARTED:
            case ANDROID_PLAYER_STATE_STOPPED: {
                // STOPPED, then reset to IDLE
                mediaPlayerStop();

                break;
            }

            // Only the flag is set here. The reported state stays buffering until onPrepared()
            // runs.
            case ANDROID_PLAYER_STATE_PREPARING: {
                // if called here, don't call stop() immediately but just flag a "stop request"
                // and stop in onPrepared()
                mStopRequestedOnPrepared = true;

                break;
            }
                
            default: {
                assertFailWrongState("stop()", mAndroidPlayerState);

                break;
            }
        }
    }

    /**
     * Completion listener for the Android JAVA MediaPlayer class: stops and resets the player.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Marking PLAYBACKCOMPLETED first lets mediaPlayerStop() move through STOPPED and then
        // IDLE, so listeners end on STATE_STOPPED.
        onAndroidMediaPlayerStateChanged(ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED);
        mediaPlayerStop();
    }

    /**
     * On prepared listener for the Android JAVA MediaPlayer class.
     * Starts playing, unless a stop was requested while preparing.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        onAndroidMediaPlayerStateChanged(ANDROID_PLAYER_STATE_PREPARED);

        // A stop requested while preparing wins over starting. The flag is cleared so the next
        // prepare starts normally.
        if (mStopRequestedOnPrepared) {
            mediaPlayerStop();

            // Reset the flag
            mStopRequestedOnPrepared = false;
        } else {
            mediaPlayerStart();
        }
    }

    /**
     * Error listener for the Android JAVA MediaPlayer class.
     */
    @Override public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // extra is only an OS-specific error code
        Log.e(LOG_TAG, "onError: " + what + " extra: " + extra);

        // Stores the platform's raw "what" code, not one of the ERROR_* constants.
        mErrorCode = what;
        // An error ends the preparation, and with it a stop requested during it.
        mStopRequestedOnPrepared = false;
        onAndroidMediaPlayerStateChanged(ANDROID_PLAYER_STATE_ERROR);
        // After the reset, listeners see STATE_ERROR and then at once STATE_STOPPED, so
        // getErrorCode() returns ERROR_NO_ERROR after the callback.
        mediaPlayerReset();

        // Returning true marks the error as handled, so the platform does not also call
        // onCompletion().
        return true;
    }

    int rawToStdError(int rawErrorCode) {
        // Only the server-died code has its own value. Every other raw code becomes ERROR_UNKNOWN.
        return (rawErrorCode == MediaPlayer.MEDIA_ERROR_SERVER_DIED) ? ERROR_SERVER_DIED : ERROR_UNKNOWN;
	}


    /**
     * Releases the MediaPlayer.
     * Unregisters all the observers.
     */
    @Override public void release() {
        // mListeners becomes null at the end, so a second release() does nothing. Other calls that
        // use mMediaPlayer after release will throw NullPointerException.
        if (mListeners != null) {
            mListeners.clear();
            mediaPlayerReset();
            mMediaPlayer.release();
            mListeners = null;
            mMediaPlayer = null;
            mPath = null;
        }
    }

    private void onAndroidMediaPlayerStateChanged(final int newAndroidMediaPlayerState) {
        // Repeating the same internal state changes nothing and sends no notification.
        if (mAndroidPlayerState != newAndroidMediaPlayerState) {
            mAndroidPlayerState = newAndroidMediaPlayerState;

            // Several internal states collapse into one public state: INITIALIZED, PREPARING and
            // PREPARED all report buffering, and IDLE and STOPPED both report stopped.
            switch (newAndroidMediaPlayerState) {
                case ANDROID_PLAYER_STATE_END: {
                    setState(STATE_RELEASED);

                    break;
                }

                case ANDROID_PLAYER_STATE_ERROR: {
                    setState(STATE_ERROR);

                    break;
                }

                case ANDROID_PLAYER_STATE_INITIALIZED:
                case ANDROID_PLAYER_STATE_PREPARING:
                case ANDROID_PLAYER_STATE_PREPARED: {
                    setState(STATE_BUFFERING);

                    break;
                }

                case ANDROID_PLAYER_STATE_STARTED: {
                    setState(STATE_PLAYING);

                    break;
                }

                case ANDROID_PLAYER_STATE_STOPPED:
                case ANDROID_PLAYER_STATE_IDLE: {
                    setState(STATE_STOPPED);

                    break;
                }

                case ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED: {
                    // The tag here is the literal text "LOG_TAG", not the class constant. This
                    // state does not change the public state.
                    Log.w("LOG_TAG", "ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED should never occur");

                    break;
                }

                default: {
                    // Nothing
                    break;
                }
            }
        }
    }

    private static final void assertFailWrongState(String methodName, int androidMediaPlayerState) {
    }

    private static final String androidMediaPlayerStateToString(int androidMediaPlayerState) {
        String stateToReturn;

        switch (androidMediaPlayerState) {
            case ANDROID_PLAYER_STATE_END: {
                stateToReturn = "End";
                break;
            }

            case ANDROID_PLAYER_STATE_ERROR: {
                stateToReturn = "Error";
                break;
            }

            case ANDROID_PLAYER_STATE_IDLE: {
                stateToReturn = "Idle";
                break;
            }

            case ANDROID_PLAYER_STATE_INITIALIZED: {
                stateToReturn = "Initialized";
                break;

            }
            case ANDROID_PLAYER_STATE_STOPPED: {
                stateToReturn = "Stopped";
                break;

            }

            case ANDROID_PLAYER_STATE_PAUSED: {
                stateToReturn = "Paused";
                break;
            }


            case ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED: {
                stateToReturn = "PlaybackCompleted";
                break;
            }

            case ANDROID_PLAYER_STATE_PREPARED: {
                stateToReturn = "Prepared";
                break;
            }

            case ANDROID_PLAYER_STATE_PREPARING: {
                stateToReturn = "Preparing";
                break;
            }

            case ANDROID_PLAYER_STATE_STARTED: {
                stateToReturn = "Started";
                break;
            }                

            default: {
                stateToReturn = "Unknown";
            }
        }

        return stateToReturn;
    }
}
