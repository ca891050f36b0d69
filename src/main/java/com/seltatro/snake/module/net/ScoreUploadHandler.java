/*
 * Confirms a score upload to the listener, which must be non-null.
 */
package com.seltatro.snake.module.net;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

/**
 * 成绩上传处理器
 *
 */
public class ScoreUploadHandler extends BaseHandler {


    private ScoreUploadListener listener;

    public interface ScoreUploadListener {
        void onDone();
        void onError(String err);
    }

    public ScoreUploadHandler(ScoreUploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JsonObject result) {

        // Re-reads code from the answer; 200 reports done, and any other value gives a fixed
        // upload-failure text.
        int code = result.get("code").getAsInt();
        if (code == 200) {
            listener.onDone();
        } else {
            listener.onError("成绩上传失败");
        }

    }

    @Override
    public void onFailure(String message, @Nullable JsonObject result) {
        // Transport and server failures pass BaseHandler's text through unchanged.
        listener.onError(message);
    }
}
