/*
 * Receives a loaded user, null when there is none, or an error message.
 */
package com.seltatro.snake.module.user;

public interface UserCallback {
    void onUserLoaded(UserInfo userInfo);

    void onError(String err);
}
