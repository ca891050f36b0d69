/*
 * Single no-argument callback interface for reacting to an action.
 */
package com.seltatro.snake.helper.dialog;

public interface ActionCallback {
    void onAction();
}
