/*
 * Builds the ad server's endpoint addresses from the app's manifest meta-data. init reads the base
 * URL once and appends a path to it for each endpoint, storing the results in public static
 * fields, so init has to run before any of those fields is read.
 */
package com.dalsaria.ad.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Addresses of the ad server, under the base URL of the manifest meta-data
 * "com.dalsaria.ad.server" (read by init).
 */
public final class ApiUrls {
    public static String AD_LIST_URL;
    public static String AD_REPORT_URL;
    public static String DEVICE_INFO_URL;
    public static String CITY_URL;

    private ApiUrls() {
    }

    public static void init(Context context) {
        String base = null;
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            base = meta == null ? null : meta.getString("com.dalsaria.ad.server");
        } catch (PackageManager.NameNotFoundException e) {
            // stays null
        }
        // The base is joined as it is, with no separator added, so it must end with its own slash:
        // a base ending in "ad/" gives "ad/list".
        AD_LIST_URL = base + "list";
        AD_REPORT_URL = base + "report";
        DEVICE_INFO_URL = base + "deviceinfo";
        CITY_URL = base + "location/ip?ak=YOUR_BAIDU_AK&mcode=YOUR_MCODE";
    }
}
