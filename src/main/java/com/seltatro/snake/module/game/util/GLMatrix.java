package com.seltatro.snake.module.game.util;

import android.opengl.Matrix;

/**
 * Projection and camera matrices shared by the drawers.
 */
public class GLMatrix {

    private static final float[] projection = new float[16];
    private static final float[] view = new float[16];
    /**
     * These are single shared arrays. getFinalMatrix returns mvp itself, so holders see later
     * updates.
     */
    private static final float[] mvp = new float[16];

    /**
     * The visible box spans l..r and b..t world units at any depth (an orthographic box), so that
     * one world unit is half the screen height as the game's pixel conversions assume.
     */
    public static void frustum(float l, float r, float b, float t, float near, float far) {
        // Sets only the projection; mvp changes on the next multiply or lookAt.
        Matrix.orthoM(projection, 0, l, r, b, t, near, far);
    }

    /** Moves the camera; the combined matrix follows at once. */
    public static void lookAt(float ex, float ey, float ez, float cx, float cy, float cz,
                              float ux, float uy, float uz) {
        Matrix.setLookAtM(view, 0, ex, ey, ez, cx, cy, cz, ux, uy, uz);
        multiply();
    }

    /** projection × view */
    public static void multiply() {
        Matrix.multiplyMM(mvp, 0, projection, 0, view, 0);
    }

    /**
     * Returns the array itself, not a copy, so callers must not write into it.
     */
    public static float[] getFinalMatrix() {
        return mvp;
    }
}
