package com.seltatro.snake.module.game.util;

/**
 * World units: the screen is 2 units high and 2·aspect wide (see SnakeSurfaceView.onSurfaceChanged),
 * so one unit is half the screen height in pixels.
 */
public class Geometry {

    /** Screen width over height; the arena is SCALE_X of these across. Valid before any surface. */
    public static float unitX = DisplayUtil.getScreenWidth() / (float) DisplayUtil.getScreenHeight();
    public static float unitY = 1;

    /** Half the visible area, in world units; set again in onSurfaceChanged. */
    public static float halfWidth = unitX;
    public static float halfHeight = 1;
    public static float aspectRatio = unitX;

    /** Pixels to world units. */
    public static float scale(float px) {
        // On a 1080-pixel-high screen, 540 px becomes 1 world unit.
        return px * 2f / DisplayUtil.getScreenHeight();
    }

    public static float toWorld(float px) {
        return scale(px);
    }

    public static float distance(float dx, float dy) {
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** The unsigned angle between two vectors, in [0, π]; 0 when either has no length. */
    public static float angleBetween(float x1, float y1, float x2, float y2) {
        float len = distance(x1, y1) * distance(x2, y2);
        if (len == 0) {
            return 0;
        }
        float cos = (x1 * x2 + y1 * y2) / len;
        // Clamped because rounding can push the cosine just past ±1, where acos returns NaN.
        return (float) Math.acos(Math.max(-1f, Math.min(1f, cos)));
    }
}
