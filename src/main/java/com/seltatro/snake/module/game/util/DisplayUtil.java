package com.seltatro.snake.module.game.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp conversion without a Context (usable from static initialisers).
 */
public class DisplayUtil {

    private static DisplayMetrics metrics() {
        // System resources need no Context and give whole-display metrics.
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Rounds half up for positive dp: at density 2.5, 3dp is 7.5 and becomes 8px.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int screenHeight() {
        return getScreenHeight();
    }

    /** A length on the 1920x1080 design, scaled by the shorter screen side. */
    public static float scaleSize(float v) {
        // Uses the shorter side in either orientation: on a 1280x720 screen, 100 becomes 66.7.
        return v * Math.min(getScreenWidth(), getScreenHeight()) / 1080f;
    }
}
