package com.admaster.sdk.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AdMaster ad-monitoring SDK (not served): logs the exposure and click
 * tracking urls it is given instead of reporting them.
 */
public final class AdmasterSdk {
    private static boolean log;

    private AdmasterSdk() {
    }

    public static void setLogState(boolean state) {
        log = state;
    }

    /**
     * Empty in this stub, whereas the real SDK loads its tracking config from configUrl.
     */
    public static void init(Context context, String configUrl) {
    }

    public static void onExpose(String url) {
        if (log) Log.d("AdmasterSdk", "expose " + url);
    }

    public static void onClick(String url) {
        if (log) Log.d("AdmasterSdk", "click " + url);
    }
}
