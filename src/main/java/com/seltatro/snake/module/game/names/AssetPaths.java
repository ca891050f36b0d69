package com.seltatro.snake.module.game.names;

import com.seltatro.snake.helper.util.ChineseRandom;

/**
 * Names for AI snakes and the path of a skin's assets.
 */
public class AssetPaths {

    /** A random Chinese nickname of 2 to 4 characters. */
    public static String getDefaultName() {
        return ChineseRandom.randomChars(2, 4);
    }

    /**
     * Returns basePath unchanged; no prefix or lookup is applied.
     */
    public static String resolve(String basePath) {
        return basePath;
    }
}
