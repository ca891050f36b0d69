/*
 * Receives the device-info upload result. A reply that parses as a JSON object sets
 * "deviceinfouploadtag", so AdDisplayBase stops scheduling the upload. Failures are only logged
 * and leave the flag unset, so the next display tries again.
 */
package com.dalsaria.ad.banner;

import android.content.Context;

import com.dalsaria.ad.callback.AdCallback;
import com.dalsaria.ad.util.Logger;
import com.dalsaria.ad.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfoCallback extends AdCallback {

    private final Context context;

    final DeviceInfoUploader uploader;

    DeviceInfoCallback(DeviceInfoUploader uploader, Context context) {
        this.uploader = uploader;
        this.context = context;
    }

    @Override
    public void onFailure(int code, String msg) {
        Logger.info("postDeviceInfo failcode:" + code + ",msg:" + msg);
    }

    @Override
    public void onSuccess(String requestUrl, String apiResult) {
        try {
            // The parsed object is discarded. Parsing only checks that the reply is JSON before
            // the flag is stored.
            new JSONObject(apiResult);
            PrefsHelper.put(context, "deviceinfouploadtag", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.info("postDeviceInfo success" + apiResult);
    }
}
