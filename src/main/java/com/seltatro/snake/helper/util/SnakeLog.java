/*
 * Wraps android.util.Log under the single tag "snake" at four levels. Each level takes either a
 * plain message or a String.format pattern with arguments. The DEBUG constant, fixed at true,
 * gates all output, and null or empty messages are dropped.
 */
package com.seltatro.snake.helper.util;

import android.text.TextUtils;
import android.util.Log;

public class SnakeLog {

    private static final boolean DEBUG = true;

    private static final String TAG = "snake";

    public static void verbose(String message) {
        if (DEBUG && !TextUtils.isEmpty(message)) {
            Log.v(TAG, message);
        }
    }

    /**
     * Formats first, then hands the text to the plain overload, which applies the empty check. A
     * pattern that doesn't match its params throws an IllegalFormatException to the caller; the
     * other format overloads below behave the same way.
     */
    public static void verbose(String format, Object...params) {
        if (DEBUG) {
            verbose(String.format(format, params));
        }
    }

    public static void info(String message) {
        if (DEBUG && !TextUtils.isEmpty(message)) {
            Log.i(TAG, message);
        }
    }

    public static void info(String format, Object...params) {
        if (DEBUG) {
            info(String.format(format, params));
        }
    }

    public static void warn(String message) {
        if (DEBUG && !TextUtils.isEmpty(message)) {
            Log.w(TAG, message);
        }
    }

    public static void warn(String format, Object...params) {
        if (DEBUG) {
            warn(String.format(format, params));
        }
    }

    public static void error(String message) {
        if (DEBUG && !TextUtils.isEmpty(message)) {
            Log.e(TAG, message);
        }
    }

    public static void error(String format, Object...params) {
        if (DEBUG) {
            error(String.format(format, params));
        }
    }
}
