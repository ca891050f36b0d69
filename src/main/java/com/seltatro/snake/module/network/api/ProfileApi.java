/*
 * Fetches the stored player's profile and edits single profile fields on the account server, each
 * request carrying the sid from LoginApi.params(). fetchProfile chains as LoginApi.login does: a
 * successful profile reply leads into loadGameUser, so the caller receives the RTV user rather
 * than the profile's user.
 */
package com.seltatro.snake.module.network.api;

import com.loopj.android.http.RequestParams;
import com.seltatro.snake.activity.LoadingActivity;
import com.seltatro.snake.module.net.ResultParser;
import com.seltatro.snake.module.network.ApiPath;
import com.seltatro.snake.module.network.HttpClient;
import com.seltatro.snake.module.user.LoginResponseHandler;
import com.seltatro.snake.module.user.UserCallback;
import com.seltatro.snake.module.user.UserInfo;

/**
 * The stored player's profile on the account server, and its edits.
 */
public class ProfileApi {
    public static void fetchProfile(final UserCallback callback) {
        HttpClient.post(ApiPath.baseUrl + "user/profile", LoginApi.params(), new LoginResponseHandler(new UserCallback() {
            @Override
            public void onUserLoaded(UserInfo userInfo) {
                // LoadingActivity's instance supplies the activity the RTV login needs; if it is
                // null, loadGameUser skips that login and only fetches the user.
                LoginApi.loadGameUser(LoadingActivity.getInstance(), callback);
            }

            @Override
            public void onError(String err) {
                // A profile error goes to the caller directly, not posted to the main looper as
                // loadGameUser's outcomes are.
                if (callback != null) {
                    callback.onError(err);
                }
            }
        }));
    }

    public static void updateNickname(String nickname, ResultParser.ResultListener listener) {
        update("nickname", nickname, listener);
    }

    public static void updateAge(String age, ResultParser.ResultListener listener) {
        update("age", age, listener);
    }

    public static void updateGender(int gender, ResultParser.ResultListener listener) {
        update("gender", String.valueOf(gender), listener);
    }

    public static void updateAvatar(String avatar, ResultParser.ResultListener listener) {
        update("avatar", avatar, listener);
    }

    /**
     * Each edit posts one field under its own key; gender is sent as its decimal string.
     */
    private static void update(String key, String value, ResultParser.ResultListener listener) {
        RequestParams params = LoginApi.params();
        params.put(key, value);
        HttpClient.post(ApiPath.baseUrl + "user/update", params, new ResultParser(listener));
    }
}
