package com.dalsaria.ad.callback;

/**
 * Answer of an ad server request: the url and its JSON, or an error code and message.
 */
public class AdCallback {
    /**
     * Does nothing by default; subclasses override only the answers they need.
     */
    public void onSuccess(String url, String json) {
    }

    public void onFailure(int code, String msg) {
    }
}
