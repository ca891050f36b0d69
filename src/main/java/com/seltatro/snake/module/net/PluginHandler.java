/*
 * Extracts the plugin download URL and its md5 from data and passes them, with the raw answer
 * text, to the listener. loadLocal replays a saved answer through the same parse.
 */
package com.seltatro.snake.module.net;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

/**
 * 插件获取处理器
 *
 */
public class PluginHandler extends BaseHandler {

    PluginListener listener;

    public interface PluginListener {
        void onPlugin(String json, String pluginUrl, String md5);
        void onError(String err);
    }

    public PluginHandler(PluginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(JsonObject result) {
        parsePlugin(result, listener);
    }

    public static void parsePlugin(JsonObject result, PluginListener listener) {
        // A missing data, plugin_url or md5 key throws; from the network BaseHandler turns that
        // into onFailure, but through loadLocal the exception is only printed and the listener
        // hears nothing.
        if (result != null) {
            JsonObject data = result.get("data").getAsJsonObject();

            String url = data.get("plugin_url").getAsString();
            String md5 = data.get("md5").getAsString();

            listener.onPlugin(result.toString(), url, md5);
        }
    }

    /** Reads the answer saved under the given file name (FileUtil) back, as parsed from the server. */
    public static void loadLocal(String path, PluginListener listener) {
        new PluginHandler(listener).loadSaved(path);
    }

    @Override
    public void onFailure(String message, @Nullable JsonObject result) {
        listener.onError(message);
    }
}
