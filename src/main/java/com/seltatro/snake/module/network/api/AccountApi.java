/*
 * Signs in on the account server with this device's guest id through LoginApi.loginGuest and
 * passes the user or the error on to a LoginListener.
 */
package com.seltatro.snake.module.network.api;

import com.seltatro.snake.module.account.LoginListener;
import com.seltatro.snake.module.user.UserCallback;
import com.seltatro.snake.module.user.UserInfo;

/**
 * Leaves a QQ/WeChat account: signs in again as this device's guest.
 */
public class AccountApi {
    public static void login(final LoginListener listener) {
        LoginApi.loginGuest(new UserCallback() {
            @Override
            public void onUserLoaded(UserInfo userInfo) {
                // Only the account-server user arrives here; no RTV game login follows, unlike
                // LoginApi.login.
                listener.onSuccess(userInfo);
            }

            @Override
            public void onError(String err) {
                listener.onError(err);
            }
        });
    }
}
