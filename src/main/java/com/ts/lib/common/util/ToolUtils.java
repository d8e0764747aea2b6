/*
 * Static helpers that turn milliseconds into clock text and date text into a Date.
 */
package com.ts.lib.common.util;

import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ToolUtils {

    private ToolUtils() {
    }

    /**
     * @param elapsedMillis elapsed time in milliseconds
     * @return the time as "MM:SS" or "H:MM:SS", e.g. 5000 gives "00:05"
     */
    @NonNull
    public static String formatElapsedTime(long elapsedMillis) {
        // DateUtils takes whole seconds, so the division drops the rest: 5999 ms gives 5 s, shown
        // as "00:05".
        return DateUtils.formatElapsedTime(elapsedMillis / 1000);
    }

    /**
     * @return the date that pattern reads from text, or null when it does not parse
     */
    @Nullable
    public static Date parseToDate(String text, String pattern, boolean lenient) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // With lenient false, an out-of-range field such as month 13 fails instead of rolling into
        // the next year.
        format.setLenient(lenient);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            // A failed parse is printed and reported as null rather than thrown.
            e.printStackTrace();
            return null;
        }
    }
}
