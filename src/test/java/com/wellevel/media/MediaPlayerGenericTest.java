/*
 * Drives IMediaPlayer against Robolectric's ShadowMediaPlayer and checks the sequence of states it
 * reports to listeners. Each test registers media info for a fixed URL and gets a listening player
 * from player. It then advances the main looper with idle, so that preparation, completion and
 * scheduled errors happen at known times. The tests cover playback to completion, stop and restart
 * while preparing, errors during playback and on opening, and the static volume steps.
 */
package com.wellevel.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerGenericTest {

    /**
     * The URL is never contacted, because the shadow player serves the media registered under this
     * string.
     */
    private static final String URL = "http://127.0.0.1/stream.mp3";
    /**
     * JUnit creates a new instance per test, so each test starts with an empty list.
     */
    private final List<String> changes = new ArrayList<String>();

    /** A player of URL whose state changes are noted as "old>new", in IMediaPlayer's numbers. */
    private IMediaPlayer player(ShadowMediaPlayer.MediaInfo info) {
        // MediaInfo takes a duration and a preparation delay in milliseconds. It is registered
        // before setDataSource so that the shadow finds it for this URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), info);
        IMediaPlayer player = IMediaPlayer.createPlayer();
        player.addListener((oldState, newState) -> changes.add(oldState + ">" + newState));
        player.setDataSource(URL);
        return player;
    }

    private static void idle(int millis) {
        // The shadow player's callbacks run on the main looper, so nothing advances until its
        // clock is idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsThroughBufferingToStoppedAndStepsTheVolume() {
        IMediaPlayer player = player(new ShadowMediaPlayer.MediaInfo(1000, 100));
        player.start();
        // 100 ms covers the 100 ms preparation, so the player is playing; the following 1000 ms
        // reaches the end of the 1000 ms media.
        idle(100);
        assertEquals(IMediaPlayer.STATE_PLAYING, player.getState());
        idle(1000);
        // stopped(4) > buffering(0) > playing(2) > stopped(4) on completion
        assertEquals(Arrays.asList("4>0", "0>2", "2>4"), changes);

        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Each call moves STREAM_MUSIC by one step: from 5 up to 6, then down twice to 4.
        IMediaPlayer.ajustVolumeUp(RuntimeEnvironment.getApplication());
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        IMediaPlayer.ajustVolumeDown(RuntimeEnvironment.getApplication());
        IMediaPlayer.ajustVolumeDown(RuntimeEnvironment.getApplication());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void stopWhilePreparingStopsOncePrepared() {
        IMediaPlayer player = player(new ShadowMediaPlayer.MediaInfo(1000, 200));
        player.start();
        // The stop comes before the 200 ms preparation ends, so the state stays buffering until
        // preparation completes. The player then goes straight to stopped without playing.
        player.stop();
        assertEquals(IMediaPlayer.STATE_BUFFERING, player.getState());
        idle(1500);
        assertEquals(Arrays.asList("4>0", "0>4"), changes);

        // A start that follows the stop while still preparing plays.
        player.start();
        // When start, stop and start all happen during preparation, the last call wins: after 300
        // ms, past the 200 ms delay, the player plays.
        player.stop();
        player.start();
        idle(300);
        assertEquals(IMediaPlayer.STATE_PLAYING, player.getState());
    }

    @Test
    public void errorIsReportedThenThePlayerStops() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // With no preparation delay, playback starts at once and the server-died error fires 300
        // ms in, inside the 500 ms idle.
        info.scheduleErrorAtOffset(300, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        IMediaPlayer player = player(info);
        player.start();
        idle(500);
        // State 1 follows the error and is followed by stopped. After that the error code is back
        // to ERROR_NO_ERROR, and a new start plays.
        assertEquals(Arrays.asList("4>0", "0>2", "2>1", "1>4"), changes);
        assertEquals(IMediaPlayer.ERROR_NO_ERROR, player.getErrorCode());
        player.start();
        idle(100);
        assertEquals(IMediaPlayer.STATE_PLAYING, player.getState());

        // A source that cannot be opened is reported the same way.
        ShadowMediaPlayer.addException(DataSource.toDataSource(URL + "?gone"), new IOException("gone"));
        player.stop();
        player.setDataSource(URL + "?gone");
        // The changes from the stop above are cleared, so only the failed start's changes are
        // compared; these arrive without idling, during start itself.
        changes.clear();
        player.start();
        assertEquals(Arrays.asList("4>1", "1>4"), changes);
    }
}
