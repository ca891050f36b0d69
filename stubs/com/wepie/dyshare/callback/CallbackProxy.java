package com.wepie.dyshare.callback;

/**
 * Stand-in for the share/login plugin jar's callback object (see ResultListener); the app wraps it in a
 * dynamic proxy that reports each result to its ShareCallback.
 */
public class CallbackProxy implements ResultListener {
    @Override
    public void onResult(int code, String info) {
    }
}
