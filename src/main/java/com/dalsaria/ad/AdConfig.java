/*
 * Holds process-wide static settings for the SDK: the version sent as a request parameter, the
 * debug flag, the cache directories, and the app key and secret. The directories, key and secret
 * stay null until AdSdk.init sets them. Code that builds cache paths or request parameters
 * therefore depends on init having run first.
 */
package com.dalsaria.ad;

/**
 * 常量类
 */
public final class AdConfig {
    /**
     * 广告sdk版本号
     */
    public static String version = "8";
    /**
     * 是否debug
     */
    public static boolean debug = false;
    /**
     * 图片缓存地址
     */
    public static String imageCacheDir;
    /**
     * 视频缓存地址
     */
    public static String videoCacheDir;
    /**
     * ERROR_IMAGE_SRC_MISSING
     */
    private static int errorMissingImage = 10000;
    /**
     * ERROR_NET
     */
    private static int errorNet = 10001;
    /**
     * ERROR_JSON
     */
    private static int errorJson = 10002;
    /**
     * ERROR_JSON
     */
    private static int errorJsonFallback = 10003;
    /**
     * MISSING_KEY
     */
    private static String appKeyMissingMessage = "appkey not exist";
    /**
     * 应用appkey
     */
    private static String appKey;
    /**
     * 应用secret
     */
    private static String secret;

    private static String dbFileName = "DBadblib.db";
    private static int dbVersion = 1;

    private static int fileVersion = 1;

    private static int maxRetryCount = 2;

    public static String getAppKey() {
        return appKey;
    }

    /**
     * Set by AdSdk.init. Before that getAppKey returns null, so addCommonParams would send a null
     * appkey and hash the text "null" into appid.
     */
    public static void setAppKey(String appKey) {
        AdConfig.appKey = appKey;
    }

    public static String getSecret() {
        return secret;
    }

    public static void setSecret(String secret) {
        AdConfig.secret = secret;
    }
}
