/*
 * Keeps the ids of skins the player owns and turns them into skin configs. loadSkins replaces the
 * id list with the server's skin list, and purchaseSkin adds one id after a successful buy.
 * getOwnedSkins keeps every configured skin whose id is in that list or in the current user's
 * skins. The methods that touch the id list are synchronized on the instance.
 */
package com.seltatro.snake.module.manager;

import com.seltatro.snake.helper.config.SkinConfig;
import com.seltatro.snake.module.net.ActionHandler;
import com.seltatro.snake.module.net.SkinListParser;
import com.seltatro.snake.module.network.ApiPath;
import com.seltatro.snake.module.network.HttpClient;
import com.seltatro.snake.module.user.UserInfo;
import com.seltatro.snake.module.user.UserSession;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * The skins the player owns: those the account server lists and those on the RTV user.
 */
public class SkinManager {
    private static SkinManager instance;

    private final ArrayList<Integer> ownedSkins = new ArrayList<>();

    public interface SkinCallback {
        void onSuccess(ArrayList<SkinConfig> skins);

        void onError(String msg);
    }

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    /**
     * The next getInstance builds a new, empty manager.
     */
    public static synchronized void resetInstance() {
        instance = null;
    }

    /**
     * Replaces rather than merges; duplicate ids are kept, but they cannot repeat a skin in the
     * output, which comes from one walk over the config list.
     */
    public synchronized void setOwnedSkins(ArrayList<Integer> skins) {
        ownedSkins.clear();
        ownedSkins.addAll(skins);
    }

    public synchronized void addOwnedSkin(int skinId) {
        // contains compares boxed Integers with equals, so each id is held once.
        if (!ownedSkins.contains(skinId)) {
            ownedSkins.add(skinId);
        }
    }

    /**
     * Matches any configured skin by head image URL, owned or not; a null argument never matches,
     * since equals is called on the skin's URL.
     */
    public boolean hasSkinHead(String headImgUrl) {
        for (SkinConfig skin : ConfigManager.getInstance().getSkins()) {
            if (skin.headImgUrl != null && skin.headImgUrl.equals(headImgUrl)) {
                return true;
            }
        }
        return false;
    }

    public synchronized ArrayList<SkinConfig> getOwnedSkins() {
        UserInfo user = UserSession.getCurrentUser();
        ArrayList<SkinConfig> result = new ArrayList<>();
        for (SkinConfig skin : ConfigManager.getInstance().getSkins()) {
            // The result follows config order. Owned ids missing from the config are left out, and
            // with no current user only the server list counts.
            if (ownedSkins.contains(skin.skinId) || (user != null && user.skins.contains(skin.skinId))) {
                result.add(skin);
            }
        }
        return result;
    }

    public void loadSkins(final SkinCallback callback) {
        RequestParams params = new RequestParams();
        params.put("sid", UserSession.getSid());
        HttpClient.post(ApiPath.baseUrl + "skin/list", params, new SkinListParser(new SkinListParser.SkinListener() {
            @Override
            public void onSkinList(String result, ArrayList<Integer> indexList) {
                setOwnedSkins(indexList);
                // Runs after the list is replaced, so the callback sees the new ownership.
                callback.onSuccess(getOwnedSkins());
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        }));
    }

    public void purchaseSkin(final SkinConfig skin, final ActionHandler.ActionListener listener) {
        RequestParams params = new RequestParams();
        params.put("sid", UserSession.getSid());
        params.put("skin_id", String.valueOf(skin.skinId));
        HttpClient.post(ApiPath.baseUrl + "skin/buy", params, new ActionHandler(new ActionHandler.ActionListener() {
            @Override
            public void onDone() {
                // Recorded before the listener runs, so a getOwnedSkins call inside onDone already
                // includes the bought skin.
                addOwnedSkin(skin.skinId);
                listener.onDone();
            }

            @Override
            public void onError(String err) {
                listener.onError(err);
            }
        }));
    }
}
