/*
 * Callback with separate no-argument confirm and cancel paths.
 */
package com.seltatro.snake.helper.dialog;

public interface TwoWayCallback {
    void onConfirm();
    void onCancel();
}
