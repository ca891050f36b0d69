/*
 * Pulls the list of skin indices out of a response's data.skin array. It passes that list,
 * together with the full response text, to a SkinListener; failures reach the same listener as a
 * message.
 */
package com.seltatro.snake.module.net;

import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class SkinListParser extends BaseHandler {

    SkinListener listener;

    public SkinListParser(SkinListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JsonObject jsonObject) {
        parseSkinList(jsonObject, listener);
    }

    /**
     * Static so other handlers can reuse the parsing. A null object returns without telling the
     * listener anything.
     */
    public static void parseSkinList(JsonObject jsonObject, SkinListener listener) {
        if (jsonObject == null) {
            return;
        }
        JsonArray jsonArray = jsonObject
                .get("data")
                .getAsJsonObject()
                .get("skin")
                .getAsJsonArray();
        ArrayList<Integer> indexList = new ArrayList<Integer>();

        // Each array element must be numeric. Order is kept, and an empty array gives an empty
        // list.
        for (JsonElement element : jsonArray) {
            indexList.add(element.getAsInt());
        }

        listener.onSkinList(jsonObject.toString(), indexList);
    }

    public interface SkinListener {

        void onSkinList(String result, ArrayList<Integer> indexList);

        void onError(String message);
    }

    @Override
    public void onFailure(String msg, @Nullable JsonObject jsonObject) {
        listener.onError(msg);
    }
}
