package com.e.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Miaozhen ad-monitoring SDK (obfuscated com.e.a.i, not served): logs the
 * tracking urls it is given instead of reporting them.
 */
public final class i {
    private static boolean log;

    private i() {
    }

    /** Turns the log on or off. */
    public static void a(boolean on) {
        log = on;
    }

    /** Init. */
    public static void a(Context context) {
    }

    /** Tracks an exposure or click url. */
    public static void a(Context context, String url) {
        if (log) Log.d("Miaozhen", "track " + url);
    }
}
