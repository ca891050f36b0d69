package com.wepie.dyshare.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.wepie.dyshare.callback.ResultListener;

/**
 * Stand-in for the share/login plugin jar that PluginManager downloads (WeChat and Weibo sign-in and
 * share, which cannot be had). Only the members the bridges call by name; the ones they call under a
 * blanked name cannot be written. A share goes nowhere; a response intent is answered with its "code"
 * extra (1 when absent) and the tag.
 */
public class ShareApi {
    public static void sendWebToWx(Context context, String appId, boolean timeline, String title,
                                   String description, String text, Bitmap thumbnail, int scene) {
    }

    public static void handleWXResp(Context context, String shareTag, String loginTag, Intent data, Object callback) {
        ((ResultListener) callback).onResult(data.getIntExtra("code", 1), shareTag);
    }

    public static void handleSinaResp(Activity activity, String tag, Intent data, Object callback) {
        ((ResultListener) callback).onResult(data.getIntExtra("code", 1), tag);
    }
}
