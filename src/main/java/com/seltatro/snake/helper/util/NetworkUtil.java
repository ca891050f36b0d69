/*
 * Answers connectivity questions from the ConnectivityManager's active network, looked up through
 * the application on every call.
 */
package com.seltatro.snake.helper.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.seltatro.snake.rtv.RTVHelper;

public class NetworkUtil {
    public static final String TAG = "NetWorkUtil";

    /**
     * True only when there is an active network and its type is Wi-Fi; no active network gives
     * false.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) RTVHelper.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) RTVHelper.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network counts as unavailable. Otherwise NetworkInfo.isAvailable decides, and
        // it can be true even when the network is not yet connected.
        return networkInfo != null ? networkInfo.isAvailable() : false;
    }
}
