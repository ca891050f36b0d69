package com.dalsaria.ad.util;

import android.content.Context;

/**
 * Whether the stored city (pref adcity) may still be used; it is kept without an expiry.
 */
public final class LocationUtils {
    private LocationUtils() {
    }

    /**
     * Always true, so a stored city never expires.
     */
    public static boolean isLocationValid(Context context) {
        return true;
    }
}
