package com.dalsaria.ad.util;

import android.util.Log;

import com.dalsaria.ad.AdConfig;

/**
 * Log of the ad SDK, written only when AdConfig.debug is on.
 */
public final class Logger {
    private static final String TAG = "dalsaria-ad";

    private Logger() {
    }

    /**
     * AdConfig.debug is read on each call, so switching it takes effect at once.
     */
    public static void debug(String msg) {
        if (AdConfig.debug) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (AdConfig.debug) {
            Log.i(TAG, msg);
        }
    }
}
