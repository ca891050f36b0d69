/*
 * Holds the profile fields that Gson maps by their own names.
 */
package com.seltatro.snake.module.model;

/**
 * 用户信息
 *
 */
public class UserStats {

    public String nickname;
    public String avatarUrl;
    public int level;
    public int coins;
}
