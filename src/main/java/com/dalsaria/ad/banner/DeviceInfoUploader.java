/*
 * Runnable that AdDisplayBase posts five seconds after construction. It adds device fields to the
 * client's common parameters and posts them to DEVICE_INFO_URL. DeviceInfoCallback records a
 * success.
 */
package com.dalsaria.ad.banner;

import android.content.Context;
import android.os.Build;

import com.dalsaria.ad.AdApiClient;
import com.dalsaria.ad.api.ApiUrls;
import com.dalsaria.ad.api.ParamsBuilder;
import com.dalsaria.ad.util.ClickParamsValidator;
import com.dalsaria.ad.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

class DeviceInfoUploader implements Runnable {

    private final Context context;

    final AdDisplayBase owner;

    DeviceInfoUploader(AdDisplayBase owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        AdApiClient.getInstance(context).addCommonParams(params);
        // The "model" key carries the numeric API level from Build.VERSION.SDK_INT.
        params.put("model", "" + Build.VERSION.SDK_INT);
        params.put("mac", ClickParamsValidator.getMac(context));
        params.put("cpu", DeviceUtils.getCpuInfo());
        // DeviceUtils.memory holds what collectMemoryInfo gathered; AdDisplayBase calls that just
        // before posting this runnable.
        params.put("men", DeviceUtils.memory);
        params.put("storage", DeviceUtils.getStorage(context));
        AdApiClient.getInstance(context).postWithParams(ApiUrls.DEVICE_INFO_URL, ParamsBuilder.buildParams(params), new DeviceInfoCallback(this, context));
    }
}
