/*
 * Global tuning values for the arena, snake sizes, spawning and steering. Fields that depend on
 * the display are set in the static initializer, which runs once when the class is first used.
 * Screen size and density are read at that moment and kept.
 */
package com.seltatro.snake.module.game.ai;

import com.seltatro.snake.module.game.util.DisplayUtil;

public class GameConfig {

    public static final int ARENA_SIZE = 5200;
    public static int ARENA_WIDTH = 0;
    public static int ARENA_HEIGHT = 0;
    //宽度缩放 -> Geometry.unitX
    public static float SCALE_X = 0;
    //高度缩放 -> Geometry.unitY
    public static float SCALE_Y = 0;
    public static final int FOOD_PER_SPAWN = 5;
    public static final int CELL_COLUMNS = 16;       //网格列数
    public static float RENDER_SCALE = 0;
    public static final float TURN_STEP = 0.17453292f; //转弯角度(弧度)
    /**
     * Converted from dp when the class loads, like the other dpToPx values.
     */
    public static final int TURN_RADIUS = DisplayUtil.dpToPx(3);
    public static final int LONG_BODY_MIN = 30;

    //蛇各种参数
    public static int SPAWN_INTERVAL = 0;
    public static final int START_COUNT = 3;
    public static final int START_LENGTH = 5;
    public static final int MIN_FOOD = 10;
    public static final int WRECK_SPAWN = 10;

    public static final int GRID_SIZE = 16;
    public static final int TICK_MS = 600;
    public static final int FOOD_TTL = 20;

    //蛇尺寸大小
    public static int SNAKE_RADIUS = 0;
    public static final int SHORT_BODY_MIN = 20;
    public static int BODY_SPACING = 0;
    public static int SAMPLES_PER_UNIT = 0;
    public static int getStartSpeed() {
        return 6;
    }
    public static int getStartLength() {
        return START_LENGTH;
    }

    static {
        SCALE_X = 4;
        SCALE_Y = 4;
        // The arena is SCALE_X by SCALE_Y screens. With a 1080 by 1920 screen and scale 4, it is
        // 4320 by 7680 pixels.
        ARENA_WIDTH = (int) (DisplayUtil.screenWidth() * SCALE_X);
        ARENA_HEIGHT = (int) (DisplayUtil.screenHeight() * SCALE_Y);
        SAMPLES_PER_UNIT = 5;
        SPAWN_INTERVAL = 12;
        SNAKE_RADIUS = DisplayUtil.dpToPx(9);
        BODY_SPACING = DisplayUtil.dpToPx(25);
        RENDER_SCALE = 1f;
    }
}
