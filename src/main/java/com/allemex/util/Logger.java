/*
 * Sends debug messages to the platform log under one fixed tag.
 */
package com.allemex.util;

import android.util.Log;

public final class Logger {

    private static final String LOG_TAG = "RadioPlayer";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(LOG_TAG, message);
    }
}
