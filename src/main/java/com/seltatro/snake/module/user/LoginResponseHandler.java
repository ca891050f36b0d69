/*
 * Turns a login reply into a saved user. When the reply's data object has user_info, Gson maps it
 * to a UserInfo, and the login type and sid are added from the data object. The user is then
 * committed to UserSession preferences and the owned skin ids go to SkinManager before the
 * callback receives the user. A reply without user_info reports null, and a failure passes its
 * message to onError. The callback may be null on every path.
 */
package com.seltatro.snake.module.user;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltatro.snake.module.manager.PluginReset;
import com.seltatro.snake.module.manager.SkinManager;
import com.seltatro.snake.module.net.BaseHandler;

import java.util.ArrayList;

public class LoginResponseHandler extends BaseHandler {
    UserCallback callback;

    public LoginResponseHandler(UserCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(JsonObject data) {
        JsonObject body = data.get("data").getAsJsonObject();
        if (body.has("user_info")) {
            JsonObject userInfo = body.get("user_info").getAsJsonObject();
            UserInfo info = new Gson().fromJson(userInfo, UserInfo.class);
            // login_type and sid are read from the data object next to user_info, and they
            // overwrite whatever the Gson mapping left in these two fields.
            info.loginType = body.get("login_type").getAsInt();
            info.sid = body.get("sid").getAsString();
            UserSession.saveUser(info);
            // isGuestLogin reads the login type that saveUser has just committed, so this check
            // sees the new login and not the previous one.
            if (UserSession.isGuestLogin()) {
                UserSession.setVisitorNick(info.nickname);
            }
            PluginReset.reset();
            // 皮肤
            if (userInfo.has("skin")) {
                JsonArray skins = userInfo.get("skin").getAsJsonArray();
                ArrayList<Integer> skinL = new ArrayList<>();
                for (JsonElement e : skins) {
                    skinL.add(e.getAsInt());
                }
                SkinManager.getInstance().setOwnedSkins(skinL);
            }

            // The skins are handed over before the callback runs, so a listener that reads
            // SkinManager already sees this user's skins.
            if (callback != null) {
                callback.onUserLoaded(info);
            }
        } else {
            if (callback != null) {
                callback.onUserLoaded(null);
            }
        }
    }

    @Override
    public void onFailure(String msg, @Nullable JsonObject response) {
        if (callback != null) {
            callback.onError(msg);
        }
    }
}
