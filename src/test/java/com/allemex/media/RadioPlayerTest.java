/*
 * Drives the RadioPlayer singleton against a local stream server and Robolectric's shadow media
 * player. A media-info provider checks each chunk file as a player takes it and records which
 * player it was written for. A listener records titles and connection errors. pump alternates
 * short sleeps, which let the writer thread progress, with idling the main looper, where the
 * players' callbacks run. The tests cover chunk alternation and clean-up on stop, a stream that
 * ends early, and a new play after a stop while the previous connection is still pending.
 */
package com.allemex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allemex.util.ResourceBundleSupport;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import radioapi.RadioApiStub;

@RunWith(RobolectricTestRunner.class)
public class RadioPlayerTest {

    /**
     * Chunk files are written in the application's cache folder, which the media-info provider
     * scans.
     */
    private final File cache = RuntimeEnvironment.getApplication().getCacheDir();
    /** The players' chunks, by file name prefix. */
    private final List<String> chunks = new ArrayList<String>();
    /**
     * Synchronized because titles arrive on a timer thread while errors arrive on the main thread.
     */
    private final List<String> titles = Collections.synchronizedList(new ArrayList<String>());
    private final RadioPlayer player = RadioPlayer.getPlayer();
    private RadioApiStub stub;

    /** Lets the writer and the main looper run until done, or for about ten seconds. */
    private static void pump(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds, each a 25 ms sleep plus a 50 ms advance of the main looper's clock. A
        // 300 ms chunk therefore completes after about six rounds of idling.
        for (int wait = 0; wait < 400 && !done.getAsBoolean(); wait++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** How many chunk files this process still holds open. */
    private static long openChunks() {
        long open = 0;
        // Lists the process's open descriptors through /proc/self/fd; links whose target contains
        // stwplayer are chunk files.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                open += Files.readSymbolicLink(fd.toPath()).toString().contains("stwplayer") ? 1 : 0;
            } catch (java.io.IOException closedMeanwhile) {
            }
        }
        return open;
    }

    @Before
    public void setUp() throws Exception {
        // The writer finds its cache folder through this context, so the context must be set
        // before any play.
        ResourceBundleSupport.setAppContext(RuntimeEnvironment.getApplication());
        // Each chunk is checked as a player takes it: the stand-in's audio bytes count up modulo 251.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (File file : cache.listFiles()) {
                // The player's data source is matched to a cache file by absolute path, the form
                // in which playChunk passes it.
                if (source.equals(DataSource.toDataSource(file.getAbsolutePath()))) {
                    try {
                        byte[] audio = Files.readAllBytes(file.toPath());
                        assertTrue(audio.length >= 100000);
                        for (int i = 1; i < audio.length; i++) {
                            // Each byte must be its predecessor plus one modulo 251; for example,
                            // 250 must be followed by 0. Metadata or other bytes left in the file
                            // break the run.
                            assertEquals(file.getName(), ((audio[i - 1] & 0xFF) + 1) % 251, audio[i] & 0xFF);
                        }
                    } catch (java.io.IOException e) {
                        throw new AssertionError(e);
                    }
                    // Records the first ten characters of the name, such as stwplayer1, which show
                    // the player the chunk was written for.
                    chunks.add(file.getName().substring(0, "stwplayerN".length()));
                }
            }
            // Gives each chunk a 300 ms duration and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        player.setRadioPlayerListener(new RadioPlayerListener() {
            public void updateNowPlayingMetaData(String nowPlaying) {
                titles.add(nowPlaying);
            }
            public void onConnectionError() {
                titles.add("connection error");
            }
        });
        stub = RadioApiStub.start(0, new File("stubs/radio-api/data"));
    }

    @After
    public void tearDown() {
        // The singleton outlives each test, so it is stopped here even when a test fails.
        player.stop();
        stub.stop();
    }

    @Test
    public void playsTheStreamInAlternatingChunksOfAudioOnly() throws Exception {
        player.play("http://127.0.0.1:" + stub.getPort() + "/stream/KPOP");
        // Three chunks mean both players have played and the first has come round again.
        pump(() -> chunks.size() >= 3);
        player.stop();
        // stop removes every chunk file at once, but file handles may close a little later, hence
        // the pump on openChunks.
        assertEquals(0, cache.listFiles((dir, name) -> name.startsWith("stwplayer")).length);
        pump(() -> openChunks() == 0);
        assertEquals(0, openChunks());
        // Titles came from the stream while it played, and stopping raised no connection error.
        assertTrue(titles.toString(), !titles.isEmpty() && !titles.contains("connection error"));

        // A station the server does not have fails the connection: playback stops and the listener hears of it.
        player.play("http://127.0.0.1:" + stub.getPort() + "/stream/KNONE");
        pump(() -> titles.contains("connection error"));
        // The error is removed so that only now-playing titles remain to be checked.
        assertEquals("connection error", titles.remove(titles.size() - 1));
        // The first three chunks, from the first play, alternate players starting with the first.
        assertEquals(Arrays.asList("stwplayer1", "stwplayer2", "stwplayer1"), chunks.subList(0, 3));
        for (String title : titles) {
            assertTrue(title, title.equals("Neon Kids - Sugar Rush") || title.equals("Mika Sol - Paper Hearts"));
        }
    }

    @Test
    public void aStreamThatEndsIsAConnectionError() throws Exception {
        // This server answers 200 with three body bytes and then closes, so the writer reaches the
        // end of the stream before a chunk is full.
        try (ServerSocket ending = new ServerSocket(0)) {
            player.play("http://127.0.0.1:" + ending.getLocalPort() + "/");
            try (Socket request = ending.accept()) {
                // Reads the request head, then sends a minimal HTTP/1.0 reply; closing the socket
                // ends the stream.
                request.getInputStream().read(new byte[4096]);
                request.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nabc".getBytes());
            }
        }
        pump(() -> titles.contains("connection error"));
        // The error must be the only event: no title arrives from a stream that ends this early.
        assertEquals(Arrays.asList("connection error"), titles);
    }

    @Test
    public void playsTheNextStreamAfterAStopWhileAChunkIsDownloading() throws Exception {
        playKpopAfterAStopWhileAStreamConnects(false);
    }

    @Test
    public void playsTheNextStreamWhenTheStoppedOneAnswersLate() throws Exception {
        playKpopAfterAStopWhileAStreamConnects(true);
    }

    /**
     * A stream server that stalls before it answers. Once the next play has begun, it fails the
     * request, or answers with a stream of zero bytes of its own and keeps it open.
     */
    private void playKpopAfterAStopWhileAStreamConnects(boolean answers) throws Exception {
        try (ServerSocket stalling = new ServerSocket(0)) {
            // The first play connects to a socket that accepts the connection but does not answer.
            player.play("http://127.0.0.1:" + stalling.getLocalPort() + "/");
            try (Socket request = stalling.accept()) {
                // stop runs while that connection still waits for a response, and the next play
                // starts at once.
                player.stop();
                player.play("http://127.0.0.1:" + stub.getPort() + "/stream/KPOP");
                if (answers) {
                    byte[] head = "HTTP/1.0 200 OK\r\n\r\n".getBytes();
                    // A late 200 followed by 8192 zero bytes, sent by the stopped stream. The
                    // chunk check would reject them, since 0 followed by 0 breaks the count.
                    request.getOutputStream().write(Arrays.copyOf(head, head.length + 8192));
                    // This pump runs while the late socket is still open.
                    pump(() -> chunks.size() >= 2 || titles.contains("connection error"));
                }
            }
        }
        // This pump runs again once the late socket has closed.
        pump(() -> chunks.size() >= 2 || titles.contains("connection error"));
        // Only the new stream's two chunks may be recorded, in player order.
        assertEquals(Arrays.asList("stwplayer1", "stwplayer2"), chunks);
        // The stopped stream's failure or end must not be reported as a connection error.
        assertTrue(titles.toString(), !titles.contains("connection error"));
    }
}
