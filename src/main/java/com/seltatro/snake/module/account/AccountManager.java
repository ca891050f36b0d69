package com.seltatro.snake.module.account;

import com.seltatro.snake.module.user.UserSession;

/**
 * Which kind of account is signed in.
 */
public class AccountManager {
    public static boolean isGuest() {
        // Both read UserSession's current login.
        return UserSession.isGuestLogin();
    }

    public static boolean isQqLogin() {
        return UserSession.isQqLogin();
    }
}
