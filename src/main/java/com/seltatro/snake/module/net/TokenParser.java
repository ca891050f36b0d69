/*
 * Reads a token and a domain from a response and reports them to a TokenListener, or reports the
 * server's message instead.
 */
package com.seltatro.snake.module.net;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

public class TokenParser extends BaseHandler {
    private String tag = TokenParser.class.getSimpleName();
    private TokenListener listener;

    public TokenParser(TokenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JsonObject jsonObject) {
        int code = jsonObject.get("code").getAsInt();

        // The body's own code field is checked even though this is the success path. Only 200
        // reads data.token and data.domain; any other code reports the message string.
        if (code == 200) {
            JsonObject obj = jsonObject.get("data").getAsJsonObject();
            String token = obj.get("token").getAsString();
            String domain = obj.get("domain").getAsString();

            listener.onToken(token, domain);
        } else {
            listener.onError(jsonObject.get("message").getAsString());
        }
    }

    @Override
    public void onFailure(String msg, @Nullable JsonObject jsonObject) {
        // Transport failures reach the same onError as server-side codes.
        listener.onError(msg);
    }

    public interface TokenListener {
        void onToken(String token, String domain);

        void onError(String message);
    }
}
