package com.allemex.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Formats a time in epoch milliseconds, given as a string, as yyyyMMddHHmmss: digits only, so
     * it can stand in a query string as it is.
     */
    public static String StringToDate(String millis) {
        // Long.parseLong throws NumberFormatException for non-digits. The time is formatted in the
        // default time zone, and Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(Long.parseLong(millis)));
    }

    public static String replaceAll(String text, char oldChar, char newChar) {
        // Replaces every occurrence, not just the first.
        return text.replace(oldChar, newChar);
    }
}
