/*
 * Keeps the one SnakeConfig that the game reads its share texts, skins, energy limits and other
 * settings from. On first use the constructor parses the cached copy in config.a if it has any
 * text. loadAssets and fetchConfig later replace it from the bundled asset file or from GameApi.
 * Both go through ConfigCallbackWrapper, which writes the raw content back to config.a, swaps in
 * the new config and pushes its skins to SkinPool before it tells the caller. The getters read the
 * current config at call time, so their results change after each successful load.
 */
package com.seltatro.snake.module.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seltatro.snake.helper.config.ConfigLoader;
import com.seltatro.snake.helper.config.SkinConfig;
import com.seltatro.snake.helper.config.SnakeConfig;
import com.seltatro.snake.helper.util.FileUtil;
import com.seltatro.snake.module.game.skin.SkinPool;
import com.seltatro.snake.module.network.GameApi;

import java.io.InputStream;
import java.util.ArrayList;

public class ConfigManager {
    private static ConfigManager instance;

    /**
     * Starts as a default SnakeConfig so the getters have an object before any load succeeds; each
     * successful parse replaces it whole.
     */
    private SnakeConfig config = new SnakeConfig();

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private ConfigManager() {
        // Only the local cache is read here; building the singleton touches neither the assets nor
        // the network.
        loadLocalConfig();
    }

    public void loadAssets(Context context, ConfigLoader.ConfigListener listener) {
        try {
            InputStream is = context.getAssets().open("snake/assets_v1.1.5.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String result = new String(buffer, "utf-8");
            is.close();
            JsonParser parser = new JsonParser();
            JsonObject root = parser.parse(result).getAsJsonObject();
            // Because this goes through the wrapper, the bundled config is also written to
            // config.a and its skins go to SkinPool, just as with a fetched config.
            ConfigLoader.parseConfig(root, new ConfigCallbackWrapper(listener));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to open, read or parse is reported through onError. Unlike the wrapper,
            // this calls the listener without a null check, so callers must pass one.
            listener.onError("");
        }
    }

    public void fetchConfig(ConfigLoader.ConfigListener listener) {
        GameApi.fetchConfig(new ConfigCallbackWrapper(listener));
    }

    private void loadLocalConfig() {
        try {
            String path = "config.a";
            String result = FileUtil.readFile(path);
            if (!TextUtils.isEmpty(result)) {
                JsonParser parser = new JsonParser();
                JsonObject root = parser.parse(result).getAsJsonObject();
                // A plain listener is used instead of ConfigCallbackWrapper, so loading the cache
                // neither rewrites config.a nor updates SkinPool; a parse error leaves the default
                // config in place.
                ConfigLoader.parseConfig(root, new ConfigLoader.ConfigListener() {
                    @Override
                    public void onSuccess(String content, SnakeConfig snakeConfig) {
                        config = snakeConfig;
                    }

                    @Override
                    public void onError(String msg) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getShareTitle() {
        return config.shareTitle;
    }

    public String getShareText() {
        return config.shareText;
    }

    public String getShareUrl() {
        return config.shareUrl;
    }

    public String getShareImage() {
        return config.shareLogoUrl;
    }

    /**
     * Returns the config's own list rather than a copy, so changes a caller makes show up in the
     * held config until it is next replaced.
     */
    public ArrayList<SkinConfig> getSkins() {
        return config.skins;
    }

    public ArrayList<Integer> getFreeSkinIds() {
        return config.freeSkinIds;
    }

    public int getMaxEnergy() {
        return config.maxEnergy;
    }

    public int getSecPerEnergy() {
        return config.secPerEnergy;
    }

    public JsonObject getQuesJson() {
        return config.ques;
    }

    public JsonObject getPurchasesJson() {
        return config.purchases;
    }

    public SnakeConfig getConfig() {
        return config;
    }

    public boolean isBuySkinRecover() {
        return config.buySkinRecover;
    }

    public SnakeConfig.ShareChannelConfig getShareChannelConfig(){
        return config.shareChannel;
    }

    /**
     * Linear scan of the current skin list: true on the first skinId match, false when nothing
     * matches or the list is empty.
     */
    public boolean hasSkin(int skinId) {
        for (SkinConfig item : config.skins) {
            if (item.skinId == skinId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps a caller's listener so that every successful load also refreshes the cache and shared
     * state; the wrapped listener may be null.
     */
    class ConfigCallbackWrapper implements ConfigLoader.ConfigListener {
        final ConfigLoader.ConfigListener listener;

        ConfigCallbackWrapper(ConfigLoader.ConfigListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(String content, SnakeConfig snakeConfig) {
            String path = "config.a";
            // The cache is written before config is swapped, using the raw content string, which
            // loadLocalConfig parses as a JSON object on the next start.
            FileUtil.writeFile(path, content);
            config = snakeConfig;
            SkinPool.getInstance().setSkins(snakeConfig.skins);
            if (listener != null) {
                listener.onSuccess(content, snakeConfig);
            }
        }

        @Override
        public void onError(String msg) {
            if (listener != null) {
                listener.onError(msg);
            }
        }
    }

}
