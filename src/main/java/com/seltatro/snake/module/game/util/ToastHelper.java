package com.seltatro.snake.module.game.util;

/**
 * The share code's name for {@link ToastUtil}.
 */
public class ToastHelper {

    /**
     * Can be called from any thread; ToastUtil posts the toast to the main looper.
     */
    public static void show(String text) {
        ToastUtil.show(text);
    }
}
