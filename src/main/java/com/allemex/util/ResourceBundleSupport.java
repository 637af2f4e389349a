package com.allemex.util;

import android.content.Context;

/**
 * Holds the application Context that the library's caller hands it, for the cache folder and the
 * library's strings.
 */
public final class ResourceBundleSupport {

    private static Context sAppContext;

    private ResourceBundleSupport() {
    }

    /**
     * The Context is held for the life of the process, so it should be the application Context.
     */
    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static String getResourceString(int id) {
        // Throws NullPointerException until setAppContext has been called.
        return sAppContext.getString(id);
    }
}
