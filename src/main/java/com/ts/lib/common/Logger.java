/*
 * Static helpers that send messages to android.util.Log under one fixed tag; no instance can be
 * created.
 */
package com.ts.lib.common;

import android.util.Log;

import java.util.Locale;

/**
 * The library's log, written to {@link Log} under one tag.
 */
public final class Logger {

    private static final String TAG = "TS/lib";

    private Logger() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * Formats with the default locale, so digits and separators may differ between devices.
     */
    public static void dF(String format, Object... args) {
        Log.d(TAG, String.format(Locale.getDefault(), format, args));
    }
}
