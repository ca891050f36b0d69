/*
 * Mutable bundle of fields for a WeChat share request, sent to WeChatShareBridge.
 */
package com.seltatro.snake.module.share.wechat;

import android.graphics.Bitmap;

public class WeChatShareInfo {

    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_WEB = 1;

    public int scene;
    public String text;
    public Bitmap thumbnail;
    public Bitmap image;
    public boolean isTimeline;

    public String description;
    public String title;
    public String appId;

    /**
     * The default is TYPE_WEB, so a request whose type is never set goes down the web-page path.
     */
    public int shareType = TYPE_WEB;
}
