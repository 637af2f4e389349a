/*
 * Runs the library the way an app would, under Robolectric: it fetches the stations list,
 * provisions the first station, fetches the app theme and that station's current song, builds the
 * song cell, then plays the stream for about five seconds and stops. Every ConnectionListener
 * callback pushes its first argument onto one shared queue. Each request is therefore followed by
 * a poll that takes its result, so requests and polls must stay paired and in this order. HTTP
 * traffic reaches the local stub through the JVM proxy properties.
 */
package com.allemex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allemex.domain.AppTheme;
import com.allemex.domain.RadioStation;
import com.allemex.domain.RadioStationsList;
import com.allemex.io.ConnectionListener;
import com.allemex.io.ConnectionManager;
import com.allemex.media.RadioPlayer;
import com.allemex.media.RadioPlayerListener;
import com.allemex.ui.util.AppHandler;
import com.allemex.ui.widget.CurrentSongCell;
import com.allemex.util.ResourceBundleSupport;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import radioapi.RadioApiStub;

/**
 * The library used as an app would use it. Robolectric is the host: its Activity is the app's
 * context, ShadowMediaPlayer's media info stands in for a device's decoder, and the stand-in of
 * stubs/radio-api stands in for the radio provider's servers.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioExample {

    @Test
    public void run() throws Exception {
        // The context, media info, stub and proxy are all set up before the first request is made.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceBundleSupport.setAppContext(activity.getApplicationContext());
        // Robolectric's MediaInfo takes a duration and a preparation delay, so every source the
        // shadow player opens reports 2000 ms and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Port 0 is passed, so the proxy port below is read back from getPort rather than fixed.
        RadioApiStub stub = RadioApiStub.start(0, new File("stubs/radio-api/data"));
        // http.proxyHost and http.proxyPort are standard JVM properties, so HttpURLConnection
        // sends plain http requests for the radio-api.example hosts to the stub without any DNS
        // lookup.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));

        // The app's listener: each callback's first argument, in turn.
        BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
        ConnectionManager manager = ConnectionManager.getInstance();
        // The dynamic proxy implements every ConnectionListener method at once. All of them are
        // void, so returning null is fine.
        manager.setConnectionListener((ConnectionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ConnectionListener.class}, (proxy, method, args) -> {
                    System.out.println("  " + method.getName() + (method.getName().equals("handleException") ? ": " + args[0] : ""));
                    // LinkedBlockingQueue rejects null elements, so a null argument, such as
                    // appThemeReceived(null), is queued as the string "null".
                    results.add(args[0] == null ? "null" : args[0]);
                    return null;
                }));

        manager.requestStationsListContent("http://www.radio-api.example/stations.xml");
        // Waits up to ten seconds for the next callback. Here that callback is
        // radioStationsReceived.
        RadioStationsList list = (RadioStationsList) results.poll(10, TimeUnit.SECONDS);
        for (RadioStation station : list.getRadioStations()) {
            System.out.println("Station " + station.getCallSign() + ", " + station.getWebSiteUrl());
        }

        RadioStation station = list.getRadioStations().get(0);
        // Provisioning runs on this thread and fills in this station object, so its status code
        // and servers can be read straight after the call.
        manager.provisionRadioStation(station);
        // The first server URL is the one played further down.
        String streamUrl = station.getRadioStationServers().getServers().get(0);
        System.out.println("Provisioned " + station.getCallSign() + ": status " + station.getProvisioningStatusCode()
                + ", stream " + streamUrl);

        // The app theme colours the song row's text.
        manager.requestAppTheme("http://www.radio-api.example/apptheme.xml");
        // The theme is set before the cell is built at the next step, so the cell takes the
        // theme's colours.
        AppHandler.getInstance().setAppTheme((AppTheme) results.poll(10, TimeUnit.SECONDS));

        manager.requestCurrentSong(station);
        // The polled value is the station itself, so it is dropped; the current song is then read
        // from the station.
        results.poll(10, TimeUnit.SECONDS);
        CurrentSongCell cell = new CurrentSongCell(activity, station.getCurrentSong());
        // These child indices follow CurrentSongCell's view nesting, so any change to that layout
        // must be mirrored here.
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) cell.getChildAt(0)).getChildAt(0)).getChildAt(0);
        ViewGroup text = (ViewGroup) row.getChildAt(0);
        System.out.println("Current song row: " + ((TextView) text.getChildAt(0)).getText() + " / "
                + ((TextView) text.getChildAt(1)).getText() + " [" + ((TextView) row.getChildAt(1)).getText() + "], text colour "
                + String.format("#%06X", ((TextView) text.getChildAt(0)).getCurrentTextColor() & 0xFFFFFF));

        RadioPlayer player = RadioPlayer.getPlayer();
        player.setRadioPlayerListener(new RadioPlayerListener() {
            private String mLast;

            public void updateNowPlayingMetaData(String nowPlaying) {
                // Metadata can repeat; the same title arriving twice in a row prints only once.
                if (!nowPlaying.equals(mLast)) {
                    System.out.println("Now playing: " + nowPlaying);
                }
                mLast = nowPlaying;
            }

            public void onConnectionError() {
                System.out.println("Connection error");
            }
        });
        System.out.println("Playing " + streamUrl);
        player.play(streamUrl);
        // There are 100 rounds of 50 ms each. The real sleep lets the player's own threads run,
        // while idleFor moves the main looper's clock forward by the same 50 ms and runs its
        // posted tasks. Both clocks therefore advance by about five seconds.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        player.stop();
        // Counts the files left in the cache directory whose names start with that prefix.
        File[] chunks = activity.getCacheDir().listFiles((dir, name) -> name.startsWith("stwplayer"));
        System.out.println("Stopped; chunk files left: " + chunks.length);
        stub.stop();
    }
}
