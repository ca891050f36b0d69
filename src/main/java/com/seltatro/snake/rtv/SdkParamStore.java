/*
 * Answers the SDK's parameter lookups from, in order, the context, values stored through the
 * setters, a fixed server URL and finally the manifest meta-data. The setters let callers stage
 * payment inputs and results for later lookups.
 */
package com.seltatro.snake.rtv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.seltatro.rtvsdk.common.ParamSource;

import java.util.HashMap;
import java.util.Map;

public class SdkParamStore implements ParamSource {
    private static final String BASE_URL = "http://game.example/";
    private static final String DEBUG_BASE_URL = "http://debug.game.example/";
    private final Context context;
    private Map<String, Object> params = new HashMap<>();

    public SdkParamStore(Context context) {
        this.context = context;
    }

    /**
     * The order of checks matters: setParam("context", ...) never takes effect because the context
     * check comes first, while a stored com.seltatro.server value overrides BASE_URL.
     */
    @Override
    public Object get(String key) throws ParamException {
        Object res;
        if ("context".equals(key))
            res = context;
        else if (params.containsKey(key))
            res = params.get(key);
        else if ("com.seltatro.server".equals(key)) {
            res = BASE_URL;
        }
        else if ((res = readMetaData(key)) == null)
            res = null;
        return res;
    }

    /**
     * Returns the meta-data value as text, or null when the key, the bundle or the package is
     * missing.
     */
    private String readMetaData(String key) {
        String res = null;
        PackageManager pm = context.getPackageManager();
        try {
            String pkg = context.getPackageName();
            ApplicationInfo info = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            Object v = null;
            if (info != null && info.metaData != null)
                v = info.metaData.get(key);
            if (v == null)
                return res;
            res = v.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return res;
        }
        return res;
    }

    public void setPayParams(String item, int amount, String extra) {
        params.put("com.seltatro.method", "dalsaria");
        params.put("com.seltatro.item", item);
        // The amount is stored as text, so 6 becomes "6"; the method key is always set to the same
        // fixed value.
        params.put("com.seltatro.amount", String.valueOf(amount));
        params.put("com.seltatro.extra", extra);
    }

    public void setPayResult(int requestCode, int resultCode, Intent intent) {
        // Result fields keep their raw types, an Integer pair and the Intent, unlike setParam,
        // which stores only strings.
        params.put("pay.result.requestcode", requestCode);
        params.put("pay.result.resultcode", resultCode);
        params.put("pay.result.intent", intent);
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }
}
