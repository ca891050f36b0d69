package com.dalsaria.ad.g;

/**
 * Answer of an HttpClient2 request: the body text (get, post) or the File (download), or the failure.
 */
public class HttpResponseHandler {
    public void onSuccess(Object result) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
