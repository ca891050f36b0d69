/*
 * Interface for objects that accept an ActionCallback through a setter.
 */
package com.seltatro.snake.helper.dialog;

public interface CallbackBinder {
    void setCallback(ActionCallback callback);
}
