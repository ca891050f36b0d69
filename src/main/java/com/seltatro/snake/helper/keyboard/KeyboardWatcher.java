/*
 * Classifies the soft keyboard as shown or hidden after every global layout pass by measuring how
 * much of the root view the visible window frame leaves out. A callback fires only when that
 * covered height crosses 20% of the root height. The covered height from the last hidden layout
 * serves as the baseline for heightDiff.
 */
package com.seltatro.snake.helper.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public abstract class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    private View view;

    /**
     * Covered height from the previous layout pass; it starts at 0, so the first pass can never
     * report a hide.
     */
    private int previousHeight = 0;
    /**
     * Despite its name, this holds the covered height last seen below the threshold, such as the
     * space taken by system bars.
     */
    private int keyboardHeight = 0;
    private int heightDiff = 0;

    public KeyboardWatcher(View view) {
        this.view = view;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public int getHeightDiff() {
        return heightDiff;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        // Example: a 1920 px root with a visible frame from 0 to 1800 gives 120 px covered.
        int coveredHeight = view.getRootView().getHeight() - (r.bottom - r.top);
        // For a 1920 px root the threshold is 384 px, so 120 px counts as hidden and 900 px as
        // shown.
        int keyboardThreshold = (int) (view.getRootView().getHeight() * 0.2F);
        if (coveredHeight < keyboardThreshold) {
            //隐藏键盘
            keyboardHeight = coveredHeight;
            // Fires only when the previous pass was at or above the threshold, so repeated hidden
            // layouts do not repeat the callback.
            if (previousHeight >= keyboardThreshold) {
                onKeyboardHidden();
            }
            previousHeight = coveredHeight;
        } else {
            // 显示键盘
            if (previousHeight < keyboardThreshold) {
                // Set before the callback so that onKeyboardShown can read the new getHeightDiff
                // value.
                previousHeight = coveredHeight;
                heightDiff = coveredHeight - keyboardHeight;
                onKeyboardShown();
            }
            // Also runs while the keyboard is already shown, so a change in keyboard size updates
            // heightDiff without firing a callback.
            previousHeight = coveredHeight;
            heightDiff = coveredHeight - keyboardHeight;
        }
    }

    /**
     * 键盘显示
     */
    public abstract void onKeyboardShown();

    /**
     * 键盘隐藏
     */
    public abstract void onKeyboardHidden();
}
