/*
 * Detects the soft keyboard appearing and disappearing for a RelativeLayout and passes each change
 * to the abstract onKeyboardShown and onKeyboardHidden methods of a subclass. An inner
 * KeyboardWatcher subclass is added as a global layout listener when the view is attached and
 * removed when it is detached. On each change it updates the shared flags and the stored height,
 * then calls the subclass only if detection is enabled and the layout is currently shown.
 */
package com.seltatro.snake.helper.keyboard;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class KeyboardLayout extends RelativeLayout {

    private KeyboardWatcher listener;
    private boolean keyboardShown;

    /**
     * Cleared on the first detected show even when the layout is not visible, so in that case the
     * subclass never receives onKeyboardShown(true).
     */
    private boolean firstShow = true;

    /**
     * While false, the inner listener ignores both transitions, so keyboardShown and
     * keyboardHeight keep their last values.
     */
    private boolean detectEnabled = true;

    public KeyboardLayout(Context context) {
        super(context);
        initListener();
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    private void initListener() {
        listener = new KeyboardListener(this);
    }

    /**
     * Disabling also clears keyboardShown. Enabling does not restore it: it becomes true again
     * only on the next hidden-to-shown transition the watcher reports.
     */
    public void setDetectEnabled(boolean enable) {
        detectEnabled = enable;
        if (!enable) {
            keyboardShown = false;
        }
    }

    public boolean isFirstShow() {
        return firstShow;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    private int keyboardHeight;

    /**
     * Zero means no show has been measured yet, so calling this before the first detected show
     * throws instead of returning a meaningless height.
     */
    public int getKeyBoardHeight() {
        if (keyboardHeight == 0) {
            throw new IllegalStateException("getKeyBoardHeight must be called after keyboard show");
        }
        return keyboardHeight;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is added per attach, and onDetachedFromWindow removes it, so the observer
        // stops calling into a detached view.
        getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // removeOnGlobalLayoutListener exists from API 16, and older releases only have the
        // deprecated removeGlobalOnLayoutListener, which does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    public abstract void onKeyboardHidden();

    public abstract void onKeyboardShown(boolean isFirstShow);

    class KeyboardListener extends KeyboardWatcher {

        KeyboardListener(View view) {
            super(view);
        }

        @Override
        public void onKeyboardShown() {
            if (!detectEnabled) {
                return;
            }
            keyboardShown = true;
            // Stores the watcher's height difference rather than the raw covered height, so bars
            // that are covered even without a keyboard are not counted. Example: 920 px covered
            // now and 120 px while hidden give 800.
            keyboardHeight = getHeightDiff();
            if (firstShow) {
                firstShow = false;
                // State is updated first, and the subclass is called only when this layout and all
                // its ancestors are visible.
                if (KeyboardLayout.this.isShown()) {
                    KeyboardLayout.this.onKeyboardShown(true);
                }
            } else if (KeyboardLayout.this.isShown()) {
                KeyboardLayout.this.onKeyboardShown(false);
            }
        }

        @Override
        public void onKeyboardHidden() {
            if (!detectEnabled) {
                return;
            }
            keyboardShown = false;
            if (KeyboardLayout.this.isShown()) {
                KeyboardLayout.this.onKeyboardHidden();
            }
        }
    }
}
