package com.seltatro.snake.module.network;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.seltatro.snake.module.net.BaseHandler;
import com.seltatro.snake.rtv.RTVHelper;

/**
 * Sends the account API's requests through the app's proxy-aware loopj client.
 */
public class HttpClient {
    private static AsyncHttpClient client;

    /**
     * Created on first use and shared after; synchronized so that two threads arriving first
     * cannot each build a client.
     */
    private static synchronized AsyncHttpClient client() {
        if (client == null) {
            client = RTVHelper.getProxy().createAsyncHttpClient();
        }
        return client;
    }

    public static void post(String url, RequestParams params, BaseHandler handler) {
        if (Looper.myLooper() == null) {
            handler.setUsePoolThread(true);   // called from a background thread: answer there
        }
        client().post(url, params, handler);
    }
}
