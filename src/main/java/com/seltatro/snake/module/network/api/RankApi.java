package com.seltatro.snake.module.network.api;

import com.seltatro.snake.module.net.PluginHandler;
import com.seltatro.snake.module.network.ApiPath;
import com.seltatro.snake.module.network.HttpClient;

/**
 * Asks the account server where the share/login plugin is and its md5.
 */
public class RankApi {
    public static void fetchPluginInfo(PluginHandler.PluginListener listener) {
        // The request carries nothing but the sid.
        HttpClient.post(ApiPath.baseUrl + "plugin/info", LoginApi.params(), new PluginHandler(listener));
    }
}
