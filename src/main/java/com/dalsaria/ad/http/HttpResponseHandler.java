package com.dalsaria.ad.http;

/**
 * Answer of an AdHttpClient request: the body text (get, post) or the File (download), or the failure.
 */
public class HttpResponseHandler {
    /**
     * Does nothing by default; subclasses override the answers they handle.
     */
    public void onSuccess(Object result) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
