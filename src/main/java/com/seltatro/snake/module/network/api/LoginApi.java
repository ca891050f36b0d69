/*
 * Builds account-server requests as RequestParams and posts them with HttpClient, and user replies
 * go through LoginResponseHandler to a UserCallback. login chains a guest sign-in into
 * loadGameUser, which logs in to the RTV game server when needed and then fetches the RTV user
 * into UserSession. Requests built with params() also carry UserSession's sid, while the guest and
 * WeChat-token requests do not.
 */
package com.seltatro.snake.module.network.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.seltatro.rtvsdk.common.ResultCallback;
import com.seltatro.rtvsdk.rtvgame.RTVModuleImpl;
import com.seltatro.snake.helper.device.DeviceIdHelper;
import com.seltatro.snake.module.network.ApiPath;
import com.seltatro.snake.module.network.HttpClient;
import com.seltatro.snake.module.user.LoginResponseHandler;
import com.seltatro.snake.module.user.UserCallback;
import com.seltatro.snake.module.user.UserInfo;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.snake.module.user.WechatLoginHandler;
import com.seltatro.snake.rtv.RTVHelper;

import org.json.JSONObject;

/**
 * Sign-in: the account server (guest by device id, or WeChat), then the RTV game login and its
 * user, which becomes UserSession's current user.
 */
public class LoginApi {
    /**
     * The context is cast to Activity only once the guest sign-in succeeds; a null context passes
     * the cast as null and so skips the RTV login step.
     */
    public static void login(final Context context, final UserCallback callback) {
        loginGuest(new UserCallback() {
            @Override
            public void onUserLoaded(UserInfo userInfo) {
                // The guest user is dropped: the caller receives only the user that loadGameUser
                // loads.
                loadGameUser((Activity) context, callback);
            }

            @Override
            public void onError(String err) {
                callback.onError(err);
            }
        });
    }

    /** Signs in on the account server as this device's guest. */
    static void loginGuest(UserCallback callback) {
        RequestParams params = new RequestParams();
        // The device id alone identifies the guest; no sid is sent.
        params.put("did", DeviceIdHelper.getDid());
        HttpClient.post(ApiPath.baseUrl + "user/login", params, new LoginResponseHandler(callback));
    }

    public static void inheritAccount(int inherit, UserCallback callback) {
        RequestParams params = params();
        params.put("inherit", String.valueOf(inherit));
        HttpClient.post(ApiPath.baseUrl + "user/inherit", params, new LoginResponseHandler(callback));
    }

    public static void requestWechatToken(String code, WechatLoginHandler.WechatLoginListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", code);
        HttpClient.post(ApiPath.baseUrl + "wechat/token", params, new WechatLoginHandler(listener));
    }

    public static void loginWithWechat(String accessToken, String unionId, UserCallback callback) {
        RequestParams params = params();
        params.put("access_token", accessToken);
        params.put("unionid", unionId);
        HttpClient.post(ApiPath.baseUrl + "user/wechat_login", params, new LoginResponseHandler(callback));
    }

    /**
     * Logs in to the RTV game server when not yet logged in (that needs an activity), then fetches
     * the RTV user into UserSession and reports it on the main thread.
     */
    static void loadGameUser(final Activity activity, final UserCallback callback) {
        // A null activity skips the login branch even when not logged in, which the retry after a
        // successful login relies on.
        if (activity != null && !RTVModuleImpl.getInstance().getGameApi().isLoggedIn()) {
            RTVHelper.getInstance().login(activity, new ResultCallback() {
                @Override
                public <T> void complete(T result, Exception e) {
                    // A null result counts as success just as a JSONObject does; an exception or
                    // any other result type fails.
                    if (e == null && (result == null || result instanceof JSONObject)) {
                        // Retrying with null goes straight to fetchUser, so one call triggers at
                        // most one RTV login.
                        loadGameUser(null, callback);
                    } else {
                        deliver(callback, null, "请求失败");
                    }
                }
            });
            // Without this return the user fetch would start before the login completes.
            return;
        }
        RTVHelper.getInstance().fetchUser(new ResultCallback() {
            @Override
            public <T> void complete(T result, Exception e) {
                // The exception is not looked at here; any non-JSONObject result, null included,
                // fails.
                if (result instanceof JSONObject) {
                    UserSession.updateFromJson((JSONObject) result);
                    deliver(callback, UserSession.getCurrentUser(), null);
                } else {
                    deliver(callback, null, "请求失败");
                }
            }
        });
    }

    /**
     * A null callback drops the outcome, though UserSession has already been updated on success.
     */
    private static void deliver(final UserCallback callback, final UserInfo user, final String err) {
        if (callback == null) {
            return;
        }
        // Posting to the main looper runs the callback on the UI thread whatever thread the RTV
        // SDK completed on; a non-null err picks onError and the user is unused.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (err == null) {
                    callback.onUserLoaded(user);
                } else {
                    callback.onError(err);
                }
            }
        });
    }

    /** The params every account request carries: the session id. */
    static RequestParams params() {
        RequestParams params = new RequestParams();
        params.put("sid", UserSession.getSid());
        return params;
    }
}
