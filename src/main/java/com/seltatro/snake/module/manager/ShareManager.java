/*
 * Keeps the user stats used for sharing, loaded on first use from the stored share_info.a data
 * through ProfileHandler. fetchShareInfo sends the current nickname to GameApi. Its wrapper then
 * saves the returned content, replaces the stats and tells the caller.
 */
package com.seltatro.snake.module.manager;

import com.seltatro.snake.base.BaseDataManager;
import com.seltatro.snake.module.network.GameApi;
import com.seltatro.snake.module.net.ProfileHandler;
import com.seltatro.snake.module.model.UserStats;

public class ShareManager extends BaseDataManager{
    private static ShareManager instance;

    /**
     * Null until the stored data or a fetch succeeds.
     */
    private UserStats shareInfo;

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    private ShareManager() {
        initLocalData();
    }

    public UserStats getShareInfo() {
        return shareInfo;
    }

    public void fetchShareInfo(ProfileHandler.ProfileListener listener) {
        // When no stats are loaded yet, the request is still sent, just without a nickname taken
        // from them.
        GameApi.fetchShareInfo(shareInfo != null ? shareInfo.nickname : "", new ShareCallbackWrapper(listener));
    }

    /**
     * local file name
     * @return fileName
     */
    @Override
    public String getStorageName() {
        return "share_info.a";
    }

    /**
     * load local data
     */
    @Override
    public void initLocalData() {
        ProfileHandler.loadLocal(getFilePath(), new ProfileHandler.ProfileListener() {
            @Override
            public void onProfile(String content, UserStats profile) {
                shareInfo = profile;
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    class ShareCallbackWrapper implements ProfileHandler.ProfileListener {

        final ProfileHandler.ProfileListener listener;

        ShareCallbackWrapper(ProfileHandler.ProfileListener listener) {
            this.listener = listener;
        }

        @Override
        public void onProfile(String content, UserStats profile) {
            // Saved before the stats are replaced and the caller is told, so a restart reads the
            // same content. The listener must not be null.
            saveData(content);
            shareInfo = profile;
            listener.onProfile(content, profile);
        }

        @Override
        public void onError(String msg) {
            listener.onError(msg);
        }
    }
}
