/*
 * Checks the now-playing row that CurrentSongCell builds from a LastSong: the title and artist
 * texts, the title colour taken from the app theme, a share button whose label and width follow
 * the locale, and the share chooser it starts on touch. setUp installs the application context and
 * a theme on shared singletons before any cell is built. row walks three nested layouts to reach
 * the text column and the button.
 */
package com.allemex.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.allemex.domain.AppTheme;
import com.allemex.domain.LastSong;
import com.allemex.domain.ThemeContent;
import com.allemex.ui.util.AppHandler;
import com.allemex.util.ResourceBundleSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CurrentSongCellTest {

    private Activity activity;

    @Before
    public void setUp() {
        // The activity is built fully so that it can start the share chooser, which the test reads
        // back from it later.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceBundleSupport.setAppContext(activity.getApplicationContext());
        ThemeContent theme = new ThemeContent();
        theme.setNowPlayingTextColor("#1A237E");
        AppTheme appTheme = new AppTheme();
        appTheme.setThemeContent(theme);
        // AppHandler is a singleton, so the theme set here applies to every cell built afterwards.
        AppHandler.getInstance().setAppTheme(appTheme);
    }

    private static LastSong song(String title) {
        LastSong song = new LastSong();
        song.setSongTitle(title);
        song.setArtisteName("The Harbors");
        return song;
    }

    /** The row's inner layout: the text column, then the share button. */
    private ViewGroup row(CurrentSongCell cell) {
        // This depends on the exact nesting of three first-child levels below the cell, and every
        // assertion built on it breaks if that layout tree changes.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) cell.getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void showsTheSongAndSharesItOnTouch() {
        ViewGroup row = row(new CurrentSongCell(activity, song("Morning Light")));
        ViewGroup text = (ViewGroup) row.getChildAt(0);
        TextView title = (TextView) text.getChildAt(0);
        assertEquals("Morning Light", title.getText().toString());
        assertEquals("The Harbors", ((TextView) text.getChildAt(1)).getText().toString());
        // The title colour must come from the nowPlayingTextColor set in setUp.
        assertEquals(Color.parseColor("#1A237E"), title.getCurrentTextColor());
        Button share = (Button) row.getChildAt(1);
        assertEquals("Share", share.getText().toString());
        // The width is 64 under default resources, while spanishLabelOnTheWiderButton expects 72
        // for the Spanish label.
        assertEquals(64, share.getLayoutParams().width);

        // Only an ACTION_DOWN is dispatched, with zero times, coordinates and meta state. No
        // ACTION_UP follows, so the share has to start on the press itself.
        share.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps an ACTION_SEND intent whose text joins title and artist as "title -
        // artist".
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Morning Light - The Harbors", send.getStringExtra(Intent.EXTRA_TEXT));

        // A song without a title yields a cell with no children at all.
        assertEquals(0, new CurrentSongCell(activity, song(null)).getChildCount());
    }

    /**
     * The test runs with the es resource qualifier, so the label and width come from the Spanish
     * resources.
     */
    @Test
    @Config(qualifiers = "es")
    public void spanishLabelOnTheWiderButton() {
        Button share = (Button) row(new CurrentSongCell(activity, song("Morning Light"))).getChildAt(1);
        assertEquals("Compartir", share.getText().toString());
        assertEquals(72, share.getLayoutParams().width);
    }
}
