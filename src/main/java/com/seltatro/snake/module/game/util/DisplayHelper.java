package com.seltatro.snake.module.game.util;

/**
 * The share code's name for {@link DisplayUtil}'s dp conversion.
 */
public class DisplayHelper {

    /**
     * Delegates only; any change to rounding belongs in DisplayUtil.dpToPx.
     */
    public static int dp2px(float dp) {
        return DisplayUtil.dpToPx(dp);
    }
}
