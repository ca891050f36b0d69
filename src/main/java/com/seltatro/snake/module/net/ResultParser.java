/*
 * Reads a result response: a JSON null data field counts as success, and anything else counts as
 * an error carrying the server's message. Every listener call is guarded, so the listener may be
 * null.
 */
package com.seltatro.snake.module.net;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.seltatro.snake.module.user.UserSession;

public class ResultParser extends BaseHandler {
    ResultListener listener;

    public ResultParser(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JsonObject jsonObject) {
        // Success is signalled by data being null, not by a status code. A non-null data field
        // requires a message string.
        if(jsonObject.get("data").isJsonNull()){
            // The coin credit runs only for a guest login and before the listener is told, so the
            // session already holds the new balance.
            if(UserSession.isGuestLogin()){
                UserSession.addCoin(UserSession.getCurrentUser().coin);
            }
            if(listener != null){
                listener.onSuccess();
            }
        }else {
            String message = jsonObject.get("message").getAsString();
            jsonObject.get("data").getAsJsonObject();
            if(listener != null){
                listener.onError(message);
            }
        }

    }

    @Override
    public void onFailure(String msg, @Nullable JsonObject jsonObject) {
        // Transport failures also go to onError, so a listener cannot tell them apart from
        // server-side rejections.
        if(listener != null){
            listener.onError(msg);
        }

    }

    public interface ResultListener {
        void onSuccess();
        void onError(String message);
    }
}
