package com.seltatro.snake.module.network.api;

import com.loopj.android.http.RequestParams;
import com.seltatro.snake.helper.device.DeviceIdHelper;
import com.seltatro.snake.module.account.LoginListener;
import com.seltatro.snake.module.network.ApiPath;
import com.seltatro.snake.module.network.HttpClient;
import com.seltatro.snake.module.user.LoginResponseHandler;
import com.seltatro.snake.module.user.UserCallback;
import com.seltatro.snake.module.user.UserInfo;

/**
 * Leaves a QQ/WeChat account: signs in again as this device's guest.
 */
public class AccountApi {
    public static void login(final LoginListener listener) {
        RequestParams params = new RequestParams();
        params.put("did", DeviceIdHelper.getDid());
        HttpClient.post(ApiPath.baseUrl + "user/login", params, new LoginResponseHandler(new UserCallback() {
            @Override
            public void onUserLoaded(UserInfo userInfo) {
                listener.onSuccess(userInfo);
            }

            @Override
            public void onError(String err) {
                listener.onError(err);
            }
        }));
    }
}
