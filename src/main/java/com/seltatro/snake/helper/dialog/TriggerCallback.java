/*
 * Single no-argument callback interface, invoked through onTrigger.
 */
package com.seltatro.snake.helper.dialog;

public interface TriggerCallback {
    void onTrigger();
}
