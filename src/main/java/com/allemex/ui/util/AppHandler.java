package com.allemex.ui.util;

import android.graphics.Color;

import com.allemex.domain.AppTheme;

/**
 * The app-wide holder of the app theme that the caller hands it.
 */
public final class AppHandler {

    /** The song text colour while no theme gives one. */
    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;

    private static AppHandler sInstance;

    private AppTheme mAppTheme;

    private AppHandler() {
    }

    public static synchronized AppHandler getInstance() {
        if (sInstance == null) {
            sInstance = new AppHandler();
        }
        return sInstance;
    }

    public void setAppTheme(AppTheme appTheme) {
        mAppTheme = appTheme;
    }

    /**
     * The theme's now-playing text colour, such as "#FF8800", or the default without one.
     */
    public int getTextColor() {
        // A missing theme, theme content or colour at any level gives the default.
        if (mAppTheme == null || mAppTheme.getThemeContent() == null
                || mAppTheme.getThemeContent().getNowPlayingTextColor() == null) {
            return DEFAULT_TEXT_COLOR;
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // one without its leading '#'.
        return Color.parseColor(mAppTheme.getThemeContent().getNowPlayingTextColor());
    }
}
