package com.allemex.data.resource;

import android.content.res.Resources;

/**
 * Screen facts that the widgets lay out by.
 */
public final class Resource {

    /** The screen's width in pixels, from the system's display metrics. */
    public static int WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;

    /**
     * Statics only. WIDTH is fixed once, when the class loads.
     */
    private Resource() {
    }
}
