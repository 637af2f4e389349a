package com.allemex.ui.util;

import android.content.Context;
import android.content.Intent;

import com.streamtheworld.playercorelib.R;
import com.allemex.domain.LastSong;

public final class LayoutUtil {

    private LayoutUtil() {
    }

    /**
     * Opens the platform's share chooser, titled with SHARE_SONG, for the song's title and artist.
     */
    public static void runShareSongDialog(Context context, LastSong lastSong) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // Gives "title - artist". A null title or artist shows up as "null".
        share.putExtra(Intent.EXTRA_TEXT, lastSong.getSongTitle() + " - " + lastSong.getArtisteName());
        context.startActivity(Intent.createChooser(share, context.getString(R.string.SHARE_SONG)));
    }
}
