package com.allemex.domain;

import java.util.Vector;

/**
 * The themes of a theme list document, in document order.
 */
public class ThemeList {
    /**
     * Empty when the document had no theme, or had another root.
     */
    private Vector<ThemeContent> mThemes;

    public Vector<ThemeContent> getThemes() {
        return mThemes;
    }
    public void setThemes(Vector<ThemeContent> themes) {
        this.mThemes = themes;
    }
}
