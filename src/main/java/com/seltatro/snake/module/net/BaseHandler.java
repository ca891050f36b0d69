/*
 * Base for the response handlers in this package: it decodes the HTTP body as UTF-8 JSON, checks
 * the code field and routes to the two abstract callbacks that subclasses implement. A code of
 * 200, or no code field at all, goes to onSuccess(JsonObject); 401 broadcasts sid_error and calls
 * neither callback; any other code goes to onFailure with the server's text. Transport failures
 * and any exception, including one thrown inside a subclass's onSuccess, end in onFailure with a
 * null result, so subclasses may parse without their own guards.
 */
package com.seltatro.snake.module.net;

import cz.msebera.android.httpclient.Header;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltatro.snake.helper.util.FileUtil;
import com.seltatro.snake.helper.util.NetworkUtil;
import com.seltatro.snake.rtv.RTVHelper;

import java.io.UnsupportedEncodingException;

public abstract class BaseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        try {

            String json = new String(responseBody, "utf-8");
            Log.i("BaseHandler", "----->" + getClass().getName() + " onSuccess: " + json);
            JsonParser parser = new JsonParser();
            JsonObject result = parser.parse(json).getAsJsonObject();

            if (result.has("code")) {

                int code = result.get("code").getAsInt();
                if (code == 401) {
                    RTVHelper.getApplication().sendBroadcast(new Intent("sid_error"));
                } else if (code == 200) {

                    onSuccess(result);

                } else {

                    // The error text comes from message, then from result, and is empty when
                    // neither key exists.
                    String err = "";
                    if (result.has("message")) {
                        err = result.get("message").getAsString();
                    } else if (result.has("result")) {
                        err = result.get("result").getAsString();
                    }

                    onFailure(err, result);
                }

            } else {
                onSuccess(result);
            }

        } catch (Throwable throwable) {

            try {
                Log.e("BaseHandler", "failure: " + new String(responseBody, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Reached on a body that is not a JSON object, a non-numeric code, or any exception
            // from the callbacks above; the result is null because parsing may not have finished.
            onFailure("数据异常", null);

            Log.e("BaseHandler", "onSuccess: ", throwable);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

        if (responseBody != null) {
            try {
                Log.i("BaseHandler", "----->" + getClass().getName() + " onFailure: " + new String(responseBody, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The text only tells whether the device had a network; the status code and the error are
        // not passed on.
        if (NetworkUtil.isNetworkAvailable()) {
            onFailure("请求失败", null);
        } else {
            onFailure("网络未连接", null);
        }
    }

    /**
     * Hands the answer saved under the given file name (FileUtil) to onSuccess, as if just
     * received; a missing or broken file gives nothing.
     */
    void loadSaved(String path) {
        try {
            String saved = FileUtil.readFile(path);
            if (saved != null) {
                onSuccess(new JsonParser().parse(saved).getAsJsonObject());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void onSuccess(JsonObject result);

    public abstract void onFailure(String message, @Nullable JsonObject result);
}
