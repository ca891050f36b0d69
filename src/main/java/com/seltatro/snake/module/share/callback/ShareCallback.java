/*
 * Receives a numeric result code and a text message from an operation.
 */
package com.seltatro.snake.module.share.callback;

public interface ShareCallback {

    public void onResult(int code, String info);
}
