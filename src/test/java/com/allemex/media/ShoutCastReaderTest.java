/*
 * Checks that ShoutCastReader returns only the audio bytes of a stream carrying interleaved
 * metadata, and passes the titles it finds to the RadioPlayer listener. A synthetic stream of six
 * audio blocks, each followed by a length byte and optional title data, is read through sources
 * that cap every bulk read at different sizes. A second test checks that a failing read surfaces
 * as an IOException.
 */
package com.allemex.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShoutCastReaderTest {

    /** Six blocks of 100 audio bytes; blocks 0, 2 and 4 end in a StreamTitle, the others in an empty block. */
    private static byte[] stream(ByteArrayOutputStream audio) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int block = 0; block < 6; block++) {
            for (int i = 0; i < 100; i++) {
                // The value counts modulo 251, which is not a multiple of 100, so each block's
                // bytes differ and a dropped, repeated or leaked metadata byte breaks the
                // byte-for-byte comparison.
                int b = (block * 100 + i) % 251;
                out.write(b);
                audio.write(b);
            }
            if (block % 2 == 0) {
                // The length byte counts 16-byte units, so 2 means the 32 bytes that follow:
                // "StreamTitle='Song 0';" (21 bytes) is zero-padded to 32, and the whole stream is
                // 600 audio + 6 length bytes + 3 × 32 = 702 bytes.
                byte[] meta = Arrays.copyOf(("StreamTitle='Song " + block + "';").getBytes("UTF-8"), 32);
                out.write(2);
                out.write(meta);
            } else {
                out.write(0);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void readsEverySplitIntoAudioAndTitles() throws Exception {
        // The list is synchronized and polled below because titles may be added outside the
        // reading loop.
        final List<String> titles = Collections.synchronizedList(new ArrayList<String>());
        // The listener is set on the RadioPlayer singleton, so it stays registered after this
        // test.
        RadioPlayer.getPlayer().setRadioPlayerListener(new RadioPlayerListener() {
            public void updateNowPlayingMetaData(String nowPlaying) {
                titles.add(nowPlaying);
            }
            public void onConnectionError() {
            }
        });
        // Reads end inside audio, right after it, at a block's edge, inside metadata, and hold whole blocks.
        for (final int most : new int[] {50, 100, 101, 7, 1, 1000}) {
            ByteArrayOutputStream audio = new ByteArrayOutputStream();
            final InputStream source = new ByteArrayInputStream(stream(audio));
            // Each bulk read is capped at most bytes, while read() passes through. With 101, the
            // first read returns the 100 audio bytes plus the length byte after them.
            InputStream split = new InputStream() {
                public int read() throws java.io.IOException {
                    return source.read();
                }
                public int read(byte[] b, int off, int len) throws java.io.IOException {
                    return source.read(b, off, Math.min(len, most));
                }
            };
            titles.clear();
            // The 100 matches the number of audio bytes per block in stream.
            ShoutCastReader reader = new ShoutCastReader("100");
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] buffer = new byte[20 * 1024];
            // The buffer is far larger than the 702-byte stream, so only the capped source limits
            // each read.
            for (int n; (n = reader.readMediaData(split, buffer, 0, buffer.length)) != -1; ) {
                got.write(buffer, 0, n);
            }
            assertArrayEquals("reads of at most " + most, audio.toByteArray(), got.toByteArray());
            // This waits at most 100 × 20 ms = 2 s for the three titles, and the sort removes any
            // dependence on the order they arrive in.
            for (int wait = 0; wait < 100 && titles.size() < 3; wait++) {
                Thread.sleep(20);
            }
            Collections.sort(titles);
            assertEquals("reads of at most " + most, Arrays.asList("Song 0", "Song 2", "Song 4"), titles);
        }
    }

    /** A dropped connection reaches the writer, which reports it. */
    @Test(expected = IOException.class)
    public void aFailingReadIsThrown() throws Exception {
        // Only read() is overridden, and InputStream's default bulk read rethrows the exception
        // from its first read() call, so the failure surfaces whichever read method the reader
        // uses.
        InputStream dropped = new InputStream() {
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        };
        new ShoutCastReader("100").readMediaData(dropped, new byte[1024], 0, 1024);
    }
}
