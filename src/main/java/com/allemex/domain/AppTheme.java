package com.allemex.domain;

/**
 * The theme that the app theme document describes.
 */
public class AppTheme {
    /**
     * Null when the document held no theme.
     */
    private ThemeContent mThemeContent;

    public ThemeContent getThemeContent() {
        return mThemeContent;
    }
    public void setThemeContent(ThemeContent themeContent) {
        this.mThemeContent = themeContent;
    }
}
