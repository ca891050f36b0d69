package com.seltatro.snake.module.account;

import com.seltatro.snake.module.user.UserInfo;

/**
 * The result of an account sign-in.
 */
public interface LoginListener {
    /**
     * Called with the message when sign-in fails.
     */
    void onError(String errorMsg);

    void onSuccess(UserInfo userInfo);
}
