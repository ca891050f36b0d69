/*
 * Holds one static call that forwards a reset to SkinManager.resetInstance.
 */
package com.seltatro.snake.module.manager;

public class PluginReset {
    public static void reset() {
        SkinManager.resetInstance();
    }
}
