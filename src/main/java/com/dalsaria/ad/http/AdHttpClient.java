/*
 * Wraps one asynchronous HTTP client and adapts its callbacks to HttpResponseHandler. get and post
 * deliver the body as a String, and download writes the body to a file and delivers that File.
 * Each failure arrives as the throwable, the status code and a message.
 */
package com.dalsaria.ad.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;

/**
 * HTTP of the ad SDK on loopj's AsyncHttpClient; answers come on the calling thread's looper.
 */
public class AdHttpClient {
    /**
     * A single client shared by every request made through this instance.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();

    public void get(String url, HttpResponseHandler handler) {
        client.get(url, text(handler));
    }

    public void post(String url, RequestParams params, HttpResponseHandler handler) {
        client.post(url, params, text(handler));
    }

    public void download(String url, String targetPath, final HttpResponseHandler handler) {
        client.get(url, new FileAsyncHttpResponseHandler(new File(targetPath)) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // The result is the File at the target path.
                handler.onSuccess(file);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, File file) {
                // Unlike text requests, a failed download carries no body, so the message is
                // always the throwable's string form.
                handler.onFailure(t, statusCode, String.valueOf(t));
            }
        });
    }

    private static TextHttpResponseHandler text(final HttpResponseHandler handler) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                handler.onSuccess(body);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable t) {
                // The server's body becomes the message when there is one; otherwise the
                // throwable's text is used.
                handler.onFailure(t, statusCode, body != null ? body : String.valueOf(t));
            }
        };
    }
}
