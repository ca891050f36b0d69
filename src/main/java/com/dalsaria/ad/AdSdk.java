/*
 * Public entry point of the SDK. init stores the credentials, sets the cache directories, creates
 * the shared singletons in dependency order and starts a city lookup. launchIntent turns a
 * comma-separated description string into an Intent and starts an activity. getInstance keeps the
 * first Application it receives.
 */
package com.dalsaria.ad;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.admaster.sdk.api.AdmasterSdk;
import com.dalsaria.ad.api.ApiUrls;
import com.dalsaria.ad.ui.scale.ScreenScaler;
import com.dalsaria.ad.util.ClickParamsValidator;

import java.io.File;

/**
 * sdk对外接口类
 *
 */
public class AdSdk {

    public Application application;
    private static AdSdk instance;

    private AdSdk(Application application) {
        this.application = application;
    }

    public static AdSdk getInstance(Application application) {
        if (instance == null) {
            synchronized (AdSdk.class) {
                if (instance == null) {
                    instance = new AdSdk(application);
                }
            }
        }
        return instance;
    }

    /**
     * Entries are separated by commas and each is key:value, so no value can contain a comma. Any
     * entry containing "params" carries extras as pairs separated by semicolons:
     * params:id:5;from:ad puts id=5 and from=ad. Keys h5Prefix, h5Url, h5Suffix and h5Name build
     * one URL extra. packageName, actionName and class pick the target. Nothing happens when
     * ClickParamsValidator rejects the string.
     */
    public static void launchIntent(Context context, String params) {
        if (!ClickParamsValidator.validate(context, params)) return;

        String[] strArr = params.split(",");

        String className = "";
        String packageName = "";
        String action = "";
        Intent intent = new Intent();

        String paramName = "";
        String prefix = "";
        String suffix = "";
        String url = "";
        for (int i = 0; i < strArr.length; i++) {
            if (strArr[i].contains("params")) {
                // An entry with no colon carries no pairs and is skipped.
                if (strArr[i].split(":").length == 1) {
                    continue;
                }
                String[] pairs = strArr[i].split(";");
                for (int j = 0; j < pairs.length; j++) {
                    String key = "";
                    String value = "";
                    // A pair with exactly one colon splits directly. Otherwise the "params:"
                    // prefix is removed and the value is the text after the first "key:". So t:a:b
                    // gives key t and value a:b.
                    if (pairs[j].split(":").length == 2) {
                        key = pairs[j].split(":")[0].trim();
                        value = pairs[j].split(":")[1].trim();
                    } else {
                        key = pairs[j].replace("params:", "").trim().split(":")[0].trim();
                        value = pairs[j].replace("params:", "").trim().split(key + ":")[1].trim();
                    }

                    if (!TextUtils.isEmpty(key))
                        intent.putExtra(key, value);
                }
            } else {
                // Splitting with limit 2 keeps later colons in the value. The four h5 values are
                // trimmed, while packageName, actionName and class keep their surrounding spaces.
                String[] strings = strArr[i].split(":", 2);
                if (strings.length != 1) {
                    if (strings[0].equals("h5Prefix"))
                        prefix = strings[1].trim();
                    if (strings[0].equals("h5Url"))
                        url = strings[1].trim();
                    if (strings[0].equals("h5Suffix"))
                        suffix = strings[1].trim();
                    if (strings[0].equals("h5Name"))
                        paramName = strings[1].trim();
                    if (strings[0].equals("packageName")) {
                        packageName = strings[1];
                    } else if (strings[0].equals("actionName")) {
                        action = strings[1];
                    } else if (strings[0].equals("class")) {
                        className = strings[1];
                    }
                }
            }
        }

        // With h5Prefix a, h5Url b, h5Suffix c and h5Name u, the extra u holds abc. Without h5Name
        // no extra is added.
        if (!TextUtils.isEmpty(paramName)) {
            intent.putExtra(paramName, (prefix + url + suffix).trim());
        }

        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        // An explicit class wins over an action. Without packageName the class is resolved in the
        // calling app's own package.
        if (!TextUtils.isEmpty(className)) {
            intent.setClassName(TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName, className);
        } else if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }

        // NEW_TASK lets the start work from a non-activity context such as the Application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @param isDebug true:打印log
     */
    public static void setDebug(boolean isDebug) {

        AdConfig.debug = isDebug;
    }

    /**
     * 广告sdk初始化
     *
     * @param appKey    appKey
     * @param appSecret appSecret
     */
    public void init(String appKey, String appSecret) {
        AdConfig.setAppKey(appKey);
        AdConfig.setSecret(appSecret);
        ScreenScaler.init(application);
        // Only the video folder is created here, with mkdir, which needs the app cache directory
        // itself to exist.
        AdConfig.imageCacheDir = application.getCacheDir() + "/images";
        AdConfig.videoCacheDir = application.getCacheDir() + "/videos";
        // create video file dir if not exist
        File dirFolder = new File(AdConfig.videoCacheDir);
        if (!dirFolder.exists() && !dirFolder.isDirectory()) {
            dirFolder.mkdir();
        }

        // Order matters: ImageManager's constructor reads AdConfig.imageCacheDir set above.
        // requestCity also runs on the AdApiClient created just before it.
        ApiUrls.init(application);
        AdApiClient.init(application);
        ImageManager.init(application);
        AdInfoCache.init(application);

        AdmasterSdk.setLogState(true);
        AdmasterSdk.init(application, "");
        AdApiClient.getInstance(application).requestCity();
    }
}
