/*
 * Declares one native method taking a player object and URL, returning a string.
 */
package com.seltatro.snake.helper.config;

public class JustATest {
    public native String getATestString(Object nativeMediaPlayer, String url);
}
