package com.wepie.dyshare.callback;

/**
 * Stand-in for the share/login plugin jar that PluginManager downloads (its WeChat and Weibo sign-in
 * and share service cannot be had): the result listener the plugin answers through.
 */
public interface ResultListener {
    void onResult(int code, String info);
}
