/*
 * Converts lengths from a 1920×1080 design into screen pixels and back, using display metrics that
 * init caches in static fields. Before init, the scale methods return 0 and the toDesign methods
 * divide by zero.
 */
package com.dalsaria.ad.ui.scale;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.TextView;

/**
 * 同比缩放
 *
 */
public final class ScreenScaler {
    private static int designWidth = 1920;
    private static int designHeight = 1080;
    private static float scaledDensity;
    private static int screenHeight;
    private static int screenWidth;

    private static int getScreenWidth() {
        return screenWidth;
    }

    public static int scaleWidth(int width) {
        // Integer division truncates: on a 1280-pixel-wide screen, 100 design units give 128000 /
        // 1920 = 66 pixels.
        return (width * screenWidth) / designWidth;
    }

    public static void init(Context context) {
        // Metrics are read only while a dimension is still 0, so later calls keep the first
        // context's values.
        if (screenWidth == 0 || screenHeight == 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
            scaledDensity = metrics.scaledDensity;
            // Reported heights of 672 and 1008 become 720 and 1080 before they are used for
            // scaling.
            if (screenHeight == 672) {
                screenHeight = 720;
            } else if (screenHeight == 1008) {
                screenHeight = 1080;
            }
        }
    }

    private static void setScaledTextSize(TextView textView, int fontSize) {
        // Dividing the pixel size by scaledDensity gives the sp value that setTextSize expects by
        // default.
        textView.setTextSize(scaleByMinSide(fontSize) / scaledDensity);
    }

    private static int getScreenHeight() {
        return screenHeight;
    }

    public static int scaleHeight(int height) {
        return (height * screenHeight) / designHeight;
    }

    private static float getScaledDensity() {
        return scaledDensity;
    }

    private static int toSp(int size) {
        return (int) (scaleByMinSide(size) / scaledDensity);
    }

    public static int toDesignHeight(int height) {
        return (height * designHeight) / screenHeight;
    }

    public static int scaleByMinSide(int length) {
        // Scales against the shorter sides, 1080 in the design, so a length keeps the same
        // proportion whichever way the screen is oriented.
        return (length * Math.min(screenWidth, screenHeight)) / Math.min(designWidth, designHeight);
    }

    private static int toDesignWidth(int width) {
        return (width * designWidth) / screenWidth;
    }
}
