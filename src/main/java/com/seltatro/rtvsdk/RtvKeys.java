/*
 * String constants shared by callers, hooks and modules: parameter keys that ParamSource lookups
 * compare with equals, channel names with their payment keys, status words, and the lifecycle
 * event names that ActivityHooks and ApplicationHooks send. Each is a compile-time constant, so
 * its value is copied into every class that reads it, and changing one means recompiling those
 * classes too. Keys answered by one ParamSource must stay distinct, or one lookup would shadow
 * another.
 */
package com.seltatro.rtvsdk;

public final class RtvKeys {
    /**
     * These shared keys carry the com.seltatro prefix.
     */
    public static final String GAME_ID_KEY = "com.seltatro.gameid";
    /**
     * Game and order parameter keys; like GAME_ID_KEY they share the com.seltatro prefix, which
     * keeps them apart from the bare keys further down.
     */
    public static final String GAME_NAME_KEY = "com.seltatro.gamename";
    public static final String METHOD_KEY = "com.seltatro.method";
    public static final String ITEM_KEY = "com.seltatro.item";
    public static final String AMOUNT_KEY = "com.seltatro.amount";
    public static final String PRICE_KEY = "com.seltatro.price";
    public static final String NOTIFY_KEY = "com.seltatro.notify";
    public static final String ORDER_ID_KEY = "com.seltatro.orderid";
    public static final String SERVER_KEY = "com.seltatro.server";
    public static final String EXTRA_KEY = "com.seltatro.extra";
    public static final String ONLY_3RD_AUTH_KEY = "com.seltatro.only3rdauth";
    public static final String ADS_KEY = "com.seltatro.ads";
    public static final String NAME_KEY = "com.seltatro.name";
    public static final String PRODUCT_NAME_KEY = "com.seltatro.product.name";
    public static final String PRODUCT_DESCRIPTION_KEY = "com.seltatro.product.description";
    public static final String PRODUCT_PRICE_KEY = "com.seltatro.product.price";



    public static final String PAY_DEBUG_KEY = "com.seltatro.pay.debug";
    /**
     * The pay result keys have no com.seltatro prefix, unlike the keys above.
     */
    public static final String PAY_RESULT_REQUEST_CODE_KEY = "pay.result.requestcode";
    /**
     * The result code and intent keys take the same unprefixed pay.result form as the request code
     * key.
     */
    public static final String PAY_RESULT_RESULT_CODE_KEY = "pay.result.resultcode";
    public static final String PAY_RESULT_INTENT_KEY = "pay.result.intent";



    /**
     * Payment method keys, back under the com.seltatro.pay prefix.
     */
    public static final String PAY_WEIXIN_KEY = "com.seltatro.pay.weixin";

    public static final String PAY_ALIPAY_KEY = "com.seltatro.pay.alipay";

	/**
	 * Unlike the dotted keys around it, this one is a bare upper-case name and must be looked up
	 * exactly so.
	 */
	public static final String UMENG_CHANNEL_KEY = "UMENG_CHANNEL";

    /**
     * Ad keys nest under com.seltatro.ads, one level below ADS_KEY.
     */
    public static final String ADS_START_KEY = "com.seltatro.ads.start";
    public static final String ADS_SPOT_KEY = "com.seltatro.ads.spot";

    /**
     * Bare single-word keys with no prefix at all, so a ParamSource answering them must not use
     * these words for anything else.
     */
    public static final String AUTH_KEY = "auth";
    public static final String AUTH_ID_KEY = "authid";
    public static final String STATE_KEY = "state";
    public static final String TIMEOUT_KEY = "timeout";

    /**
     * Status words compared as plain strings; every value differs, so equals alone tells any two
     * apart.
     */
    public static final String STATUS_BINDED = "binded";
    public static final String STATUS_CLOSED = "closed";
    public static final String STATUS_FAILED = "failed";
    public static final String STATUS_OPENED = "opened";
    public static final String STATUS_SUCCESS = "success";
	public static final String STATUS_CANCELED = "canceled";
	public static final String STATUS_PROCESSING = "processing";

    /**
     * Generic product keys in the pay. namespace, without the com.seltatro prefix that the
     * PRODUCT_ keys above use, so the two sets never collide.
     */
    public static final String PAY_PRODUCT_ID_KEY = "pay.productid";
    public static final String PAY_NAME_KEY = "pay.name";
    public static final String PAY_DESCRIPTION_KEY = "pay.description";
    /**
     * The one key every shown hook and the prepare wrapper in RtvSdk answer; it yields the
     * Activity, Application or Context involved.
     */
    public static final String CONTEXT_KEY = "context";

    /**
     * Most channels below pair a CHANNEL_ name with keys in a pay.<channel>. namespace; these two
     * share the pay.aliplay. namespace of the aliplay channel constant near the end.
     */
    public static final String PAY_ALIPLAY_APP_KEY = "pay.aliplay.appkey";
    public static final String PAY_ALIPLAY_APP_SECRET = "pay.aliplay.appsecret";
    
    public static final String CHANNEL_YSTEN = "ysten";
    public static final String PAY_YSTEN_ID = "pay.ysten.id";
    public static final String PAY_YSTEN_PROVIDER = "pay.ysten.provider";
    public static final String PAY_YSTEN_TELEPHONE = "pay.ysten.telephone";
    public static final String PAY_YSTEN_PRODUCT_INDEX = "pay.ysten.productindex";

    //千寻
    public static final String CHANNEL_QIANXUN = "qianxun";
    public static final String PAY_QIANXUN_ID = "pay.qianxun.id";
    public static final String PAY_QIANXUN_NAME = "pay.qianxun.name";
    public static final String PAY_QIANXUN_PRICE = "pay.qianxun.price";

    public static final String CHANNEL_EGAMETV = "egametv";
    public static final String PAY_EGAMETV_PRODUCT_ID = "pay.egametv.productid";
    public static final String PAY_EGAMETV_PRODUCT_NAME = "pay.egametv.productname";
    public static final String PAY_EGAMETV_PRODUCT_PRICE = "pay.egametv.productprice";
    
    //视博云
    public static final String CHANNEL_SHIBOYUN = "shiboyun";
    public static final String PAY_SHIBOYUN_FEE_CODE = "pay.shiboyun.feecode";

    //大麦
    public static final String CHANNEL_DAMAI = "damai";
    public static final String PAY_DAMAI_ID = "pay.damai.id";
    public static final String PAY_DAMAI_KEY= "pay.damai.key";

    // 乐视
    public static final String CHANNEL_LETV = "letv";

    // 网宿
    public static final String CHANNEL_WANGSU = "wangsu";
    public static final String PAY_WANGSU_APP_KEY = "pay.wangsu.appkey";

    // Google
    public static final String CHANNEL_GOOGLE = "google";
    public static final String PAY_GOOGLE_APP_KEY = "pay.google.appkey";

    // 欢网
    public static final String CHANNEL_HUANWANG = "huanwang";
    public static final String PAY_HUANWANG_APP_KEY = "pay.huanwang.appkey";

    //沙发
    public static final String CHANNEL_SHAFA = "shafa";
    public static final String PAY_SHAFA_KEY = "pay.shafa.key";
    public static final String PAY_SHAFA_SECRET = "pay.shafa.secret";
    
    //当贝
    public static final String CHANNEL_DALSARIA = "dabgbei";
    public static final String PAY_DALSARIA_KEY = "pay.dalsaria.key";
    public static final String PAY_DALSARIA_SECRET = "pay.dalsaria.secret";

    //小米
    public static final String CHANNEL_XIAOMI = "xiaomi";
    public static final String PAY_XIAOMI_ID = "pay.xiaomi.id";
    public static final String PAY_XIAOMI_KEY = "pay.xiaomi.key";

    public static final String CHANNEL_HAIXIN = "haixin";
    public static final String PAY_HAIXIN_KEY = "pay.haixin.key";

    //讯飞
    public static final String CHANNEL_IFLYTEK = "iflytek";
    /**
     * The iflytek keys nest deeper, with sub-channel keys under pay.iflytek.channel. and the tjlt
     * keys split between pay.iflytek.channel.tjlt. and pay.iflytek.tjlt.
     */
    public static final String PAY_IFLYTEK_CHANNEL = "pay.iflytek.channel";
    public static final String PAY_IFLYTEK_CHANNEL_WEIXIN = "pay.iflytek.channel.weixin";
    public static final String PAY_IFLYTEK_CHANNEL_ALIPAY = "pay.iflytek.channel.alipay";
    public final static String PAY_IFLYTEK_FEE_CODE = "pay.iflytek.feecode";
    public final static String PAY_IFLYTEK_TJLT_APP_ID = "pay.iflytek.channel.tjlt.appid";
    public final static String PAY_IFLYTEK_TJLT_APP_KEY = "pay.iflytek.channel.tjlt.appkey";
    public final static String PAY_IFLYTEK_TJLT_PRODUCT_ID = "pay.iflytek.channel.tjlt.productid";
    public final static String PAY_IFLYTEK_TJLT_FEE_CODE = "pay.iflytek.tjlt.feecode";
    public final static String PAY_IFLYTEK_JSYD_PAY_CODE = "pay.iflytek.jsyd.paycode";
    public final static String PAY_IFLYTEK_MIGU_INDEX = "pay.iflytek.migu.index";

    /**
     * Event names sent by ActivityHooks through RtvSdk.event; a module's event handling must match
     * these exact strings, including the destroy name as spelled here.
     */
    public static final String EVENT_ACTIVITY_CREATED = "onActivityCreated";
    public static final String EVENT_ACTIVITY_DESTROY = "onActivityDestory";
    public static final String EVENT_ACTIVITY_START = "onActivityStart";
    public static final String EVENT_ACTIVITY_STOP = "onActivityStop";
    public static final String EVENT_ACTIVITY_RESUME = "onActivityResume";
    public static final String EVENT_ACTIVITY_PAUSE = "onActivityPause";
    public static final String EVENT_ACTIVITY_RESTART = "onActivityRestart";
    public static final String EVENT_ACTIVITY_NEW_INTENT = "onActivityNewIntent";
    public static final String EVENT_ACTIVITY_BACK_PRESSED = "onActivityBackPressed";
    public static final String EVENT_ACTIVITY_RESULT = "onActivityResult";

    /**
     * Application event names sent by ApplicationHooks, one per dispatch method there.
     */
    public static final String EVENT_APPLICATION_CREATED = "onApplicationCreated";
    public static final String EVENT_APPLICATION_CONFIGURATION_CHANGED = "onApplicationConfigurationChanged";
    public static final String EVENT_APPLICATION_LOW_MEMORY = "onApplicationLowMemory";
    public static final String EVENT_APPLICATION_ATTACH_BASE_CONTEXT = "onApplicationAttachBaseContext";

	/**
	 * Channel names declared apart from the channel groups above.
	 */
	public static final String CHANNEL_ALIPLAY = "aliplay";
	public static final String CHANNEL_RUULAI = "ruulai";
	
	// 酷开
	public static final String CHANNEL_KUKAI = "kukai";
	public static final String PAY_KUKAI_APP_CODE = "pay.kukai.appcode";
}
